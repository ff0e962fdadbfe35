/*
 * Checks the block palette and the data bound to each block state: the names and values a state is
 * saved with, its runtime definition, physical properties such as shapes, light and map colour,
 * the liquid state derived from it, shapes built from box data, and the coloured slab and stair
 * families. Building a server in startServer is the only setup before the tests read the shared
 * BlockPalette.INSTANCE; the server is never started or closed here. A state made outside the
 * palette shows what happens when that data is absent.
 */
package org.dravavex.server.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidStateAccess;
import org.dravavex.api.block.trait.BooleanBlockTrait;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.data.SlabSlot;
import org.dravavex.api.util.data.StairShape;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.CloudServer;
import org.dravavex.server.ServerFileLayout;
import org.dravavex.server.block.trait.BedrockBlockTraitNames;
import org.dravavex.server.block.util.ShulkerBoxGeometry;
import org.dravavex.server.registry.VanillaBlockFamilies;
import org.dravavex.server.registry.VanillaSlabAndStairFamily;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlockPaletteTest {

    @TempDir
    static Path directory;

    @BeforeAll
    static void startServer() {
        new CloudServer(new ServerFileLayout(directory, directory.resolve("levels")), Map.of());
    }

    private static NbtMap states(BlockState state) {
        // Returns the nested "states" compound of a state's saved form, in which each trait
        // appears under its persisted name.
        return BlockPalette.INSTANCE.getSerialized(state).getCompound("states");
    }

    @Test
    void everyStateHasItsPersistedNamesADefinitionAndAVersion() {
        BlockState stairs = BlockTypes.OAK_STAIRS.getDefaultState();
        // The stair shape is saved under the namespaced corner key, and its value follows the
        // trait: none by default, inner_left after withTrait.
        assertEquals("none", states(stairs).get("minecraft:corner"));
        assertEquals("inner_left", states(stairs.withTrait(BlockTraits.STAIR_SHAPE, StairShape.INNER_LEFT)).get("minecraft:corner"));
        // A log's axis is saved under pillar_axis, with y for the default state.
        assertEquals("y", states(BlockTypes.OAK_LOG.getDefaultState()).get("pillar_axis"));
        assertEquals("age", BedrockBlockTraitNames.name(BlockTraits.AGE));
        // A custom trait keeps its full namespaced name.
        assertEquals("custom:glow", BedrockBlockTraitNames.name(BooleanBlockTrait.of("custom:glow")));
        // Only a positive version is required, not a particular number.
        assertTrue(BlockPalette.INSTANCE.getSerialized(stairs).getInt("version") > 0);

        CloudBlockDefinition definition = BlockPalette.INSTANCE.getDefinition(stairs);
        // The definition points back to the very state instance it was made for.
        assertSame(stairs, definition.getCloudState());
        assertEquals("tile.oak_stairs.name", definition.getTranslationKey());
        // Toggling upside-down gives another runtime id, so each combination of trait values has
        // its own definition.
        assertNotEquals(definition.getRuntimeId(), BlockPalette.INSTANCE.getDefinition(stairs.toggleTrait(BlockTraits.IS_UPSIDE_DOWN)).getRuntimeId());

        // A state no palette entry was made for has neither a definition nor properties.
        BlockState stray = new CloudBlockType(Identifier.parse("custom:stray")).getDefaultState();
        assertThrows(IllegalArgumentException.class, () -> BlockPalette.INSTANCE.getDefinition(stray));
        // A stray state asked for a property throws IllegalStateException with this exact message,
        // while getDefinition above throws IllegalArgumentException.
        var unbound = assertThrows(IllegalStateException.class, stray::getHardness);
        assertEquals("Block state data has not been initialized", unbound.getMessage());
    }

    @Test
    void physicalPropertiesComeFromTheBundledData() {
        BlockState stone = BlockTypes.STONE.getDefaultState();
        assertTrue(stone.isSolid());
        // Stone's collision shape reaches the full block height of 1.0.
        assertEquals(1.0F, stone.getCollisionShape().bounds().maxY());
        BlockState slab = BlockTypes.CUT_COPPER_SLAB.getDefaultState();
        // A bottom slab's outline ends at 0.5, and the top-slot slab below starts at 0.5, so the
        // two halves meet at mid-block.
        assertEquals(0.5F, slab.getOutlineShape().bounds().maxY());
        assertEquals(0.5F, slab.withTrait(BlockTraits.SLAB_SLOT, SlabSlot.TOP).getOutlineShape().bounds().minY());
        assertEquals(15, BlockTypes.GLOWSTONE.getDefaultState().getLightEmission());
        assertEquals(new Color(0x7fb238), BlockTypes.GRASS_BLOCK.getDefaultState().getMapColor());

        // Air can be replaced and has no collision, yet it cannot hold flowing liquid.
        assertTrue(BlockStates.AIR.isReplaceable());
        assertTrue(BlockStates.AIR.getCollisionShape().isEmpty());
        assertFalse(BlockStates.AIR.canContainFlowingLiquid());
    }

    @Test
    void liquidStatesFollowTheDepthOfTheirBlock() {
        LiquidState source = BlockStates.WATER.getLiquidState();
        assertTrue(source.isSource());
        assertSame(BlockStates.WATER, LiquidStateAccess.blockState(source));
        LiquidState flowing = BlockStates.WATER.withTrait(BlockTraits.LIQUID_DEPTH, 3).getLiquidState();
        // Depth 3 gives an amount of 5, and the flowing state still counts as the same family as
        // the source.
        assertEquals(5, flowing.getAmount());
        assertTrue(flowing.isSameFamily(source));
        // Depth 9 is read as falling liquid.
        assertTrue(BlockStates.WATER.withTrait(BlockTraits.LIQUID_DEPTH, 9).getLiquidState().isFalling());

        LiquidState none = BlockTypes.STONE.getDefaultState().getLiquidState();
        // Stone has no liquid, so it gets the shared EmptyLiquidState instance, which maps back to
        // air rather than to stone.
        assertSame(EmptyLiquidState.INSTANCE, none);
        assertFalse(none.isSameFamily(source));
        assertSame(BlockStates.AIR, LiquidStateAccess.blockState(none));
    }

    @Test
    void shapesAreReadAndBuiltFromBoxes() {
        // The collision entry uses the model_base space with an empty box list and the outline
        // uses sampled with one box; the message names the entry as the block id joined to its
        // key.
        var space = assertThrows(IllegalArgumentException.class, () -> BlockGeometryData.read(Map.of(
                "collision", Map.of("space", "model_base", "boxes", List.of()),
                "outline", Map.of("space", "sampled", "box", List.of(0, 0, 0, 1, 1, 1))), "custom:thing"));
        assertEquals("Unsupported geometry coordinate space for custom:thing.collision", space.getMessage());

        // Facing up with 1 as the last argument, the shape reaches 1.5 blocks high.
        assertEquals(1.5F, ShulkerBoxGeometry.shape(Direction.UP, 1).bounds().maxY());
        Vector3i position = Vector3i.from(4, 10, 4);
        // An argument of 1.4 gives the same box as 1 at the same position.
        assertEquals(ShulkerBoxGeometry.box(position, Direction.UP, 1), ShulkerBoxGeometry.box(position, Direction.UP, 1.4F));
        // At y = 10 the swept lid from 0 to 1 reaches 11.5, the 1.5 height checked above offset by
        // the position.
        assertEquals(11.5F, ShulkerBoxGeometry.sweptLid(position, Direction.UP, 0, 1).maxY());
    }

    @Test
    void colouredBuildingBlocksComeInFamilies() {
        // There are 32 families, and the first is black concrete with its slab, double slab and
        // stairs in that order.
        assertEquals(32, VanillaBlockFamilies.COLORED_BUILDING_BLOCKS.size());
        assertEquals(new VanillaSlabAndStairFamily(BlockTypes.BLACK_CONCRETE, BlockTypes.BLACK_CONCRETE_SLAB,
                BlockTypes.BLACK_CONCRETE_DOUBLE_SLAB, BlockTypes.BLACK_CONCRETE_STAIRS), VanillaBlockFamilies.COLORED_BUILDING_BLOCKS.getFirst());
    }
}
