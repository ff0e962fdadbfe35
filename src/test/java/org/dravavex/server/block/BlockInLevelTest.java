/*
 * Tests how block states behave once placed in the "world" level of one server that is started for
 * the whole class: whether a state counts as supported at a position, and what redstone signal a
 * block receives from its neighbours. Each test builds its scene through level(), which clears a
 * 7×3×7 box to air and then places the given blocks, so blocks from an earlier call do not remain.
 * Block behaviour is set on the shared registry with lambdas before the assertions, and nothing in
 * the class resets those settings.
 */
package org.dravavex.server.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.Identifier;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.block.util.RedstoneSignals;
import org.dravavex.server.registry.CloudBlockRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockInLevelTest {

    /**
     * JUnit fills this static field with one temporary directory for the whole class, so the
     * server's files and its levels folder live there and are deleted afterwards.
     */
    @TempDir
    static Path directory;

    /**
     * Created once in startServer and shared by every test, as is the registry whose component
     * settings the tests change.
     */
    static CloudServer server;
    static CloudBlockRegistry registry;

    @BeforeAll
    static void startServer() {
        server = new CloudServer(new ServerFileLayout(directory, directory.resolve("levels")), Map.of());
        // The server is started before any test runs, so the level and registry the tests use
        // belong to a running server.
        server.start();
        registry = server.getBlockRegistry();
    }

    @AfterAll
    static void stopServer() {
        // Runs once after the last test.
        server.close();
    }

    /**
     * The server's level with the given blocks in their primary layer, air around them.
     */
    private static Level level(Map<Vector3i, BlockState> blocks) {
        // Every call returns the same level, so the loops below reset its cells instead of making
        // a new level.
        Level level = server.getLevel("world");
        // x and z run from -3 to 3 and y from 0 to 2, a 7×3×7 box of 147 cells that holds every
        // position the tests place blocks at.
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y <= 2; y++) {
                for (int z = -3; z <= 3; z++) {
                    level.setBlockState(Vector3i.from(x, y, z), BlockStates.AIR, false, false);
                }
            }
        }
        // Blocks are placed in the map's iteration order, so a caller that needs one block set
        // before another passes a LinkedHashMap.
        blocks.forEach((position, state) -> level.setBlockState(position, state, false, false));
        return level;
    }

    private static BlockState state(String id) {
        // Looks the type up by its identifier text and takes its default state; getOrThrow fails
        // the test at once for an unknown id.
        return registry.getOrThrow(Identifier.parse(id)).getDefaultState();
    }

    @Test
    void aStateIsSupportedWhereItFitsAndSurvives() {
        Vector3i pond = Vector3i.from(0, 1, 0);
        Level level = level(Map.of(pond, BlockStates.WATER));
        BlockState slab = BlockTypes.CUT_COPPER_SLAB.getDefaultState();
        // The default slab state counts as supported in the water cell at (0, 1, 0).
        assertTrue(slab.isSupported(level, pond));
        // At y = 320 the same slab is not supported, so support depends on the position as well as
        // on the state.
        assertFalse(slab.isSupported(level, Vector3i.from(0, 320, 0)));

        // The handler lets azalea survive only where the block directly below is not air: below
        // (2, 1, 2) the cell (2, 0, 2) was cleared to air, so the first check fails, while above
        // the pond the block below is water, so the second passes.
        registry.configure(registry.getOrThrow(Identifier.parse("azalea"))).set(BlockComponents.CAN_SURVIVE,
                (SurviveBlockHandler) block -> block.getLevel().getBlock(Direction.DOWN.relative(block.getPosition())).getState() != BlockStates.AIR);
        assertFalse(state("azalea").isSupported(level, Vector3i.from(2, 1, 2)));
        assertTrue(state("azalea").isSupported(level, Direction.UP.relative(pond)));
    }

    @Test
    void redstoneSignalsAreGatheredFromTheNeighbours() {
        // Each handler returns a fixed level whatever the face is: 15 for the redstone block, 7
        // for wire and 12 as the lever's direct signal, so each expected number below traces back
        // to one source.
        registry.configure(registry.getOrThrow(Identifier.parse("redstone_block")))
                .set(BlockComponents.GET_REDSTONE_SIGNAL, (RedstoneSignalHandler) (block, face) -> 15);
        registry.configure(BlockTypes.REDSTONE_WIRE).set(BlockComponents.GET_REDSTONE_SIGNAL, (RedstoneSignalHandler) (block, face) -> 7);
        registry.configure(registry.getOrThrow(Identifier.parse("lever")))
                .set(BlockComponents.GET_DIRECT_REDSTONE_SIGNAL, (RedstoneSignalHandler) (block, face) -> 12);

        // The receiver has the wire beside it at (1, 1, 0), and later the stone at (-1, 1, 0) and
        // the redstone block above it at (0, 2, 0).
        Vector3i receiver = Vector3i.from(0, 1, 0);
        // Set in order: the wire stands on stone, or it breaks.
        Map<Vector3i, BlockState> blocks = new LinkedHashMap<>();
        blocks.put(Vector3i.from(1, 0, 0), BlockTypes.STONE.getDefaultState());
        blocks.put(Vector3i.from(1, 1, 0), BlockTypes.REDSTONE_WIRE.getDefaultState());
        Block wired = level(blocks).getBlock(receiver);
        // Only the wire is adjacent, so the neighbour signal is its 7, while the external signal
        // stays 0 even with the wire beside it.
        assertEquals(7, RedstoneSignals.getNeighborSignal(wired));
        assertEquals(0, RedstoneSignals.getExternalSignal(wired));

        // A lever on a stone block powers the block, which powers its neighbours.
        blocks.put(Vector3i.from(-1, 1, 0), BlockTypes.STONE.getDefaultState());
        blocks.put(Vector3i.from(-2, 1, 0), state("lever"));
        // The lever at (-2, 1, 0) is two cells from the receiver, so its 12 arrives through the
        // stone at (-1, 1, 0) between them.
        assertEquals(12, RedstoneSignals.getExternalSignal(level(blocks).getBlock(receiver)));

        blocks.put(Vector3i.from(0, 2, 0), state("redstone_block"));
        assertTrue(RedstoneSignals.hasNeighborSignal(level(blocks).getBlock(receiver)));
        // With 15 directly above, the neighbour signal is 15, not a sum of the 7, 12 and 15 around
        // the receiver.
        assertEquals(15, RedstoneSignals.getNeighborSignal(level(blocks).getBlock(receiver)));
    }
}
