/*
 * Builds one server for the whole class only to obtain its block registry, which also becomes the
 * global registry behind BlockRegistry and BlockTypes. The tests check the registry's contents and
 * components, how states change and validate traits, the NBT codec and the text parser for states,
 * typed data views, mirroring and rotation, the copper weathering table and two-layer snapshots.
 * The server is never started or closed.
 */
package org.dravavex.server.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockSnapshot;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.NoteBlockInstrument;
import org.dravavex.api.block.data.Ageable;
import org.dravavex.api.block.data.Openable;
import org.dravavex.api.block.data.Powerable;
import org.dravavex.api.block.data.Slab;
import org.dravavex.api.block.data.Waterlogged;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.data.BlockMirror;
import org.dravavex.api.util.data.BlockRotation;
import org.dravavex.api.util.data.CardinalDirection;
import org.dravavex.api.util.data.SlabType;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.registry.CloudBlockRegistry;
import org.dravavex.server.registry.VanillaCopperBlocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockCoreTest {

    /**
     * Static because the BeforeAll method that uses it is static; all tests share this one
     * directory.
     */
    @TempDir
    static Path directory;

    static CloudBlockRegistry registry;

    @BeforeAll
    static void startServer() {
        registry = new CloudServer(new ServerFileLayout(directory, directory.resolve("levels")), Map.of()).getBlockRegistry();
    }

    private static BlockState defaultState(String id) {
        return registry.getOrThrow(Identifier.parse(id)).getDefaultState();
    }

    @Test
    void theServerBuildsTheRegistryTheConstantsAndComponentsComeFrom() {
        assertEquals(1480, registry.getTypes().size());
        // The constructed server's registry is the one installed globally.
        assertSame(registry, BlockRegistry.get());
        // Constants named apart from their ids.
        assertSame(BlockTypes.OAK_DOOR, registry.getOrThrow(Identifier.parse("wooden_door")));
        // The id noteblock, without an underscore, names the note block type.
        assertSame(BlockTypes.NOTE_BLOCK, BlockTypes.get(Identifier.parse("minecraft:noteblock")).orElseThrow());

        assertEquals(NoteBlockInstrument.BELL, registry.requireComponent(BlockTypes.GOLD_BLOCK, BlockComponents.NOTE_BLOCK_INSTRUMENT));
        // Found through the wool tag of the palette data.
        assertEquals(NoteBlockInstrument.GUITAR, registry.requireComponent(BlockTypes.WHITE_WOOL, BlockComponents.NOTE_BLOCK_INSTRUMENT));
        assertEquals(NoteBlockInstrument.HARP, registry.requireComponent(BlockTypes.AIR, BlockComponents.NOTE_BLOCK_INSTRUMENT));
        assertTrue(registry.requireComponent(BlockTypes.STONE, BlockComponents.CONDUCTS_REDSTONE).execute(BlockTypes.STONE.getDefaultState()));
        assertFalse(registry.requireComponent(BlockTypes.GLASS, BlockComponents.CONDUCTS_REDSTONE).execute(BlockTypes.GLASS.getDefaultState()));
        // A registry is already installed, so installing another throws.
        assertThrows(IllegalStateException.class, () -> BlockRegistry.install(registry));
    }

    @Test
    void aStateChangesItsTraitsAndRefusesValuesOutOfRange() {
        BlockState door = BlockTypes.ACACIA_DOOR.getDefaultState();
        BlockState open = door.withTrait(BlockTraits.IS_OPEN, true);
        // The text gives the namespaced id and every trait of the state, in alphabetical order.
        assertEquals("minecraft:acacia_door{cardinal_direction=south, is_door_hinge=false, is_open=true, is_upper_block=false}",
                open.toString());
        // States are shared instances: toggling back or copying the traits yields the same object,
        // which is why identity checks hold.
        assertSame(door, open.toggleTrait(BlockTraits.IS_OPEN));
        assertSame(open, door.copyTraits(open));

        BlockState repeater = BlockTypes.UNPOWERED_REPEATER.getDefaultState().withTrait(BlockTraits.REPEATER_DELAY, 3);
        // At delay 3, incrementing returns the very same state, so the value stays at 3.
        assertSame(repeater, repeater.incrementTrait(BlockTraits.REPEATER_DELAY));
        var outOfRange = assertThrows(IllegalArgumentException.class, () -> repeater.withTrait(BlockTraits.REPEATER_DELAY, 9));
        assertTrue(outOfRange.getMessage().startsWith("Value 9 is outside the range"));
        // A trait the type does not have is refused both when setting it and when reading it.
        assertThrows(IllegalArgumentException.class, () -> door.withTrait(BlockTraits.REPEATER_DELAY, 1));
        assertThrows(IllegalArgumentException.class, () -> door.ensureTrait(BlockTraits.AGE));
    }

    @Test
    void aPersistedStateIsReadAndWrittenBack() {
        BlockState door = BlockTypes.ACACIA_DOOR.getDefaultState().withTrait(BlockTraits.IS_OPEN, true);
        NbtMap tag = BlockStateCodec.write(door);
        // The name keeps its namespace; under states the booleans become bytes 0 or 1, and the
        // direction key keeps its minecraft prefix.
        assertEquals("minecraft:acacia_door", tag.getString("name"));
        assertEquals(Map.of("minecraft:cardinal_direction", "south", "door_hinge_bit", (byte) 0, "open_bit", (byte) 1,
                "upper_block_bit", (byte) 0), tag.getCompound("states"));
        assertSame(door, BlockStateCodec.read(tag));
        // Properties left out take the default state's values.
        NbtMap partial = NbtMap.builder().putString("name", "acacia_door")
                .putCompound("states", NbtMap.builder().putByte("open_bit", (byte) 1).build()).build();
        // Only open_bit is given and the name has no namespace, yet the tag reads back as the same
        // open door.
        assertSame(door, BlockStateCodec.read(partial));

        // A tag carrying an integer val is refused as unsupported.
        assertThrows(UnsupportedOperationException.class,
                () -> BlockStateCodec.read(NbtMap.builder().putString("name", "minecraft:stone").putInt("val", 0).build()));
        // A blank name and an unknown name each fail with their own message.
        var blank = assertThrows(IllegalArgumentException.class, () -> BlockStateCodec.read(NbtMap.builder().putString("name", " ").build()));
        assertEquals("Persisted block state has no name", blank.getMessage());
        var unknown = assertThrows(IllegalArgumentException.class, () -> BlockStateCodec.read(NbtMap.builder().putString("name", "custom:thing").build()));
        assertEquals("Unknown persisted block: custom:thing", unknown.getMessage());
    }

    @Test
    void textIsParsedIntoStates() {
        assertSame(BlockTypes.ACACIA_DOOR.getDefaultState().withTrait(BlockTraits.IS_OPEN, true),
                BlockStateParser.parse("minecraft:acacia_door{open_bit=true}"));
        var trailing = assertThrows(IllegalArgumentException.class, () -> BlockStateParser.parse("minecraft:acacia_door{open_bit=true}x"));
        // The id and its braces take 36 characters, so the stray x sits at index 36.
        assertTrue(trailing.getMessage().startsWith("Unexpected trailing input at position 36"));
        // A trailing comma and a value of 2 for a bit are both rejected, while the next check
        // accepts 1.
        assertThrows(IllegalArgumentException.class, () -> BlockStateParser.parse("acacia_door{open_bit=1,}"));
        assertThrows(IllegalArgumentException.class, () -> BlockStateParser.parse("acacia_door{open_bit=2}"));
        // Only the wildcard expands, to open_bit true and false; traits left out do not multiply
        // the count, which gives 2.
        assertEquals(2, BlockStateParser.parseMatching("acacia_door{open_bit=*, upper_block_bit=1}").count());
    }

    @Test
    void statesOfferTheTypedViewsTheirTraitsAllow() {
        Ageable wheat = defaultState("wheat").getData(Ageable.class).orElseThrow();
        assertEquals(7, wheat.getMaximumAge());
        // withAge writes the growth trait.
        assertEquals(3, wheat.withAge(3).ensureTrait(BlockTraits.GROWTH));
        // The maximum age of wheat is 7, so 8 is refused.
        assertThrows(IllegalArgumentException.class, () -> wheat.withAge(8));

        BlockState lever = defaultState("lever");
        // On a lever the powered view writes IS_OPEN, and the type offers no Openable view.
        assertTrue(lever.getData(Powerable.class).orElseThrow().withPowered(true).ensureTrait(BlockTraits.IS_OPEN));
        assertTrue(lever.getData(Openable.class).isEmpty());

        Slab slab = BlockTypes.CUT_COPPER_SLAB.getDefaultState().getData(Slab.class).orElseThrow();
        // Making a slab double switches it to the separate double-slab type.
        assertSame(BlockTypes.DOUBLE_CUT_COPPER_SLAB, slab.withType(SlabType.DOUBLE).getType());
    }

    @Test
    void statesAreMirroredAndRotated() {
        BlockState door = BlockTypes.ACACIA_DOOR.getDefaultState().withTrait(BlockTraits.CARDINAL_DIRECTION, CardinalDirection.EAST);
        BlockState mirrored = door.mirror(BlockMirror.FRONT_BACK);
        // Mirroring front to back turns east into west and flips the hinge side.
        assertEquals(CardinalDirection.WEST, mirrored.ensureTrait(BlockTraits.CARDINAL_DIRECTION));
        assertTrue(mirrored.ensureTrait(BlockTraits.IS_DOOR_HINGE));

        // The north-east corner piece, mirrored to the south-east, then turned to the south-west.
        BlockState corner = BlockTypes.BROWN_MUSHROOM_BLOCK.getDefaultState().withTrait(BlockTraits.HUGE_MUSHROOM_BITS, 3);
        // The value 3 ends as 7 after both steps.
        assertEquals(7, corner.mirror(BlockMirror.LEFT_RIGHT).rotate(BlockRotation.CLOCKWISE_90).ensureTrait(BlockTraits.HUGE_MUSHROOM_BITS));

        // The jigsaw refuses rotation.
        assertThrows(UnsupportedOperationException.class, () -> defaultState("jigsaw").rotate(BlockRotation.CLOCKWISE_90));
    }

    @Test
    void copperWeathersStepByStep() {
        assertSame(BlockTypes.EXPOSED_COPPER, VanillaCopperBlocks.next(BlockTypes.COPPER_BLOCK));
        assertSame(BlockTypes.WAXED_EXPOSED_COPPER, VanillaCopperBlocks.waxed(BlockTypes.EXPOSED_COPPER));
        // Weathered cut copper stairs are at stage 2, and waxed copper reports -1.
        assertEquals(2, VanillaCopperBlocks.weatheringStage(BlockTypes.WEATHERED_CUT_COPPER_STAIRS));
        assertEquals(-1, VanillaCopperBlocks.weatheringStage(BlockTypes.WAXED_COPPER));
        // Oxidized copper has no further step.
        assertNull(VanillaCopperBlocks.next(BlockTypes.OXIDIZED_COPPER));
    }

    @Test
    void aSlabHoldsWaterInItsSecondLayer() {
        BlockState slab = BlockTypes.CUT_COPPER_SLAB.getDefaultState();
        // The water in the second layer is what makes the snapshot read as waterlogged.
        Waterlogged water = new CloudBlockSnapshot(slab, BlockStates.WATER).getData(Waterlogged.class).orElseThrow();
        assertTrue(water.isWaterlogged());
        // Drying keeps the slab as the main state and sets the second layer to air; making it
        // waterlogged again reads back true.
        BlockSnapshot dry = water.withWaterlogged(false);
        assertSame(slab, dry.getState());
        assertSame(BlockStates.AIR, dry.getSecondaryState());
        assertTrue(dry.getData(Waterlogged.class).orElseThrow().withWaterlogged(true).getData(Waterlogged.class).orElseThrow().isWaterlogged());

        // A full block holds no water.
        assertTrue(new CloudBlockSnapshot(BlockTypes.STONE.getDefaultState(), BlockStates.AIR).getData(Waterlogged.class).isEmpty());
    }
}
