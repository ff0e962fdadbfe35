/*
 * Component handlers for sea pickle blocks, kept as lambda fields that the block type uses as its
 * behaviour. Stacking relies on the CLUSTER_COUNT trait, which these handlers keep between 0 and 3
 * and which reads as one less than the number of pickles. Placement either grows an existing
 * cluster or places a fresh pickle, which is dead unless it sits in a water source. Bone meal
 * spreads new live pickles onto nearby coral under water and fills the fertilized cluster.
 */
package org.dravavex.server.block.component;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.ReplaceBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;

@UtilityClass
public final class SeaPickleBlockHandlers {

    /**
     * Another pickle may be added in place only while the cluster is below its cap of 3, so
     * placing into a full cluster is refused.
     */
    public final ReplaceBlockHandler CAN_BE_REPLACED = (block, replacement, context) -> {
        return replacement.getType() == block.getState().getType()
                && block.getState().ensureTrait(BlockTraits.CLUSTER_COUNT) < 3;
    };

    public final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, point) -> {
        // Placing into an existing pickle grows that cluster by one instead of using the given
        // state; CAN_BE_REPLACED has already kept the count below 3.
        if (block.getState().getType() == state.getType()) {
            return block.getState().incrementTrait(BlockTraits.CLUSTER_COUNT);
        }
        boolean waterlogged = block.getLiquid().isSource()
                && block.getLiquid().getType().isSameFamily(LiquidTypes.WATER);
        return state.withTrait(BlockTraits.IS_DEAD, !waterlogged);
    };

    /**
     * The pickle is supported when the collision shape of the block below has anything on its top
     * face, or when that face is sturdy.
     */
    public final SurviveBlockHandler CAN_SURVIVE = block -> {
        Block floor = block.getSide(Direction.DOWN);
        return !floor.getCollisionShape(CollisionContext.empty()).getFaceShape(Direction.UP).isEmpty()
                || BlockSupport.isFaceSturdy(block.getLevel(), floor.getPosition(), Direction.UP);
    };

    /**
     * Drops CLUSTER_COUNT + 1 pickles, so a count of 3 yields 4 items.
     */
    public final BlockLootHandler GET_LOOT = (block, context) -> List.of(ItemStack.from(ItemTypes.SEA_PICKLE,
            block.getState().ensureTrait(BlockTraits.CLUSTER_COUNT) + 1));

    public final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        // Only a live pickle in a water source that sits on a coral block can be fertilized; in
        // every other case no change is returned.
        if (block.getState().ensureTrait(BlockTraits.IS_DEAD)
                || !block.getLiquid().isSource()
                || !block.getLiquid().getType().isSameFamily(LiquidTypes.WATER)
                || !block.getRelativeState(0, -1, 0).is(BlockTags.CORAL_BLOCKS)) {
            return FertilizationResult.none();
        }

        List<BlockChange> changes = new ArrayList<>();
        Vector3i origin = block.getPosition();
        // Diamond-shaped area around the pickle, on its level and the one below
        for (int x = -2; x <= 2; x++) {
            // The half-width shrinks with distance on x: 2 at x=0, 1 at x=±1 and 0 at x=±2. This
            // gives 13 columns and 26 cells over two layers, or 25 once the pickle itself is
            // skipped.
            int horizonal = 2 - Math.abs(x);
            for (int z = -horizonal; z <= horizonal; z++) {
                for (int y = -1; y <= 0; y++) {
                    Vector3i position = origin.add(x, y, z);

                    if (position.equals(origin)) {
                        continue;
                    }

                    // Each candidate cell is kept with a 1-in-6 chance, and this is rolled before
                    // the block is loaded.
                    if (random.nextInt(6) != 0) {
                        continue;
                    }

                    Block relative = block.getLevel().getLoadedBlock(position);
                    // The target must be a loaded water-family liquid block that rests on coral.
                    if (relative == null || !relative.getState().getType().isLiquid()
                            || !relative.getLiquid().getType().isSameFamily(LiquidTypes.WATER)
                            || !relative.getRelativeState(0, -1, 0).is(BlockTags.CORAL_BLOCKS)) {
                        continue;
                    }

                    // New pickles get a random count of 0 to 3, meaning 1 to 4 pickles, and are
                    // always live.
                    BlockState seaPickle = BlockTypes.SEA_PICKLE.getDefaultState()
                            .withTrait(BlockTraits.CLUSTER_COUNT, random.nextInt(4))
                            .withTrait(BlockTraits.IS_DEAD, false);
                    changes.add(new BlockChange(relative, seaPickle));
                }
            }
        }

        // The fertilized pickle itself is filled to the maximum count and keeps its other traits;
        // this change is added after all spread changes.
        changes.add(new BlockChange(block, block.getState().withTrait(BlockTraits.CLUSTER_COUNT, 3)));

        return new FertilizationResult(changes, List.of());
    };
}
