/*
 * Checks the server's NBT mapper on a small class with block-state fields. A plain BlockState is
 * written as a compound with name, states and version, while one marked NbtShortBlockState gets
 * only name and states. Both read back, through a compressed file, to the same BlockState
 * instances. A block compound in the old name-and-value form is refused. A server is constructed
 * once for the class, over a shared temporary directory, before the test runs.
 */
package org.dravavex.server.nbt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.nbt.annotation.NbtShortBlockState;
import org.dravavex.server.persistence.NbtFiles;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerNbtTest {

    @TempDir
    static Path directory;

    @BeforeAll
    static void startServer() {
        // The server is only constructed, never started or closed, and the instance is not kept.
        new CloudServer(new ServerFileLayout(directory, directory.resolve("levels")), Map.of());
    }

    /**
     * The mapper writes each public field under its own name, as the ownedKeys check below shows,
     * so these field names are the NBT keys.
     */
    public static class FallingBlock {
        public BlockState block;
        @NbtShortBlockState
        public BlockState shown;
        public int time;
    }

    @Test
    void blockStatesAreWrittenAndReadThroughTheMapper() throws IOException {
        FallingBlock data = new FallingBlock();
        // An open door is not the default state, so its states compound has to carry the trait for
        // the read to give back the same state.
        data.block = BlockTypes.ACACIA_DOOR.getDefaultState().withTrait(BlockTraits.IS_OPEN, true);
        data.shown = BlockTypes.STONE.getDefaultState();
        data.time = 7;

        NbtMap tag = ServerNbt.MAPPER.write(data);
        assertEquals(Set.of("name", "states", "version"), tag.getCompound("block").keySet());
        // The short form has just the name and an empty states compound for stone, with no version
        // key.
        assertEquals(NbtMap.builder().putString("name", "minecraft:stone").putCompound("states", NbtMap.EMPTY).build(),
                tag.getCompound("shown"));
        // ownedKeys lists the keys the mapper writes for the class, one for each field.
        assertEquals(Set.of("block", "shown", "time"), ServerNbt.MAPPER.ownedKeys(FallingBlock.class));

        // Through a compressed file and back.
        Path file = directory.resolve("falling.dat");
        Files.write(file, NbtFiles.encodeCompressed(tag));
        FallingBlock read = new FallingBlock();
        ServerNbt.MAPPER.readInto(NbtFiles.readCompressed(file), read);
        // assertSame shows the read gives back the very same BlockState instances, not just equal
        // copies.
        assertSame(data.block, read.block);
        assertSame(data.shown, read.shown);
        assertEquals(7, read.time);

        // An old-style compound: a name without a namespace, and an int "val" instead of states.
        NbtMap legacy = NbtMap.builder().putCompound("block", NbtMap.builder().putString("name", "stone").putInt("val", 1).build()).build();
        var refused = assertThrows(RuntimeException.class, () -> ServerNbt.MAPPER.readInto(legacy, new FallingBlock()));
        // The mapper wraps the failure, and its cause must be UnsupportedOperationException.
        assertEquals(UnsupportedOperationException.class, refused.getCause().getClass());
    }
}
