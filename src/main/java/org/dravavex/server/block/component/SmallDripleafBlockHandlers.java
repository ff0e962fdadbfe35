/*
 * Handlers for the two-block small dripleaf, whose lower and upper halves are told apart by
 * IS_UPPER_BLOCK. Placement checks that both cells are free and that the ground allows planting,
 * then writes the lower half before the upper one and undoes the lower write if the upper fails.
 * State and neighbour changes schedule a one-tick update, and the tick breaks the block when
 * either half has lost its partner or its support. Bone meal turns the pair into a big dripleaf
 * column of two to five blocks that stops early at obstacles.
 */
package org.dravavex.server.block.component;

import java.util.ArrayList;
import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.BooleanBlockHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.data.DripleafTilt;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.BlockLayerRules;
import org.dravavex.server.block.BlockLayers;

@UtilityClass
public final class SmallDripleafBlockHandlers {

    public final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, point) -> {
        // Placement is refused when the upper half would reach the build limit or the ground
        // cannot hold a dripleaf; the cell above must also be loaded and free for the upper half.
        if (block.getPosition().getY() + 1 >= block.getLevel().getMaxHeight()
                || blocksPlanting(block)) {
            return null;
        }
        Block relative = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));

        if (relative != null && !blocksPlacement(relative)) {
            // The resolved state is always the lower half; ON_PLACE adds the upper half.
            return DefaultPlacementStateHandler.INSTANCE.execute(state, block, player, face, point)
                    .withTrait(BlockTraits.IS_UPPER_BLOCK, false);
        }
        return null;
    };

    public final BooleanBlockHandler CAN_BE_PLACED = block -> {
        // Looks the block up again at its own position before testing its ground.
        Block relative = block.getLevel().getLoadedBlock(block.getPosition());
        return relative != null && !blocksPlanting(relative);
    };

    public final SurviveBlockHandler CAN_SURVIVE = block -> {
        Block relative = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        if (relative == null) {
            return false;
        }
        // An upper half survives only on top of a lower small dripleaf half.
        if (block.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK)) {
            return relative.getState().getType() == BlockTypes.SMALL_DRIPLEAF_BLOCK &&
                    !relative.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK);
        }
        // A lower half needs a dedicated support block, or a vegetation support while its own cell
        // holds source or falling water.
        return relative.getState().is(BlockTags.SUPPORTS_SMALL_DRIPLEAF)
                || (relative.getState().is(BlockTags.SUPPORTS_VEGETATION)
                && (block.getLiquid().isSource() || block.getLiquid().isFalling())
                && block.getLiquid().getType().isSameFamily(LiquidTypes.WATER));
    };

    public final PlaceBlockHandler ON_PLACE = (state, player, position, face, point) -> {
        // Both halves need room below the build limit: with a max height of H, the lower half can
        // be placed at most at y = H - 2.
        if (player == null
                || position.getY() + 1 >= player.getLevel().getMaxHeight()) {
            return false;
        }
        Level level = player.getLevel();
        Block block = level.getLoadedBlock(position);
        Block upper = level.getLoadedBlock(position.add(0, 1, 0));

        state = state.withTrait(BlockTraits.IS_UPPER_BLOCK, false);
        BlockState upperState = state.withTrait(BlockTraits.IS_UPPER_BLOCK, true);

        // Every check runs before any write. Both cells must be loaded and free, the ground must
        // allow planting, and the layer rules must accept each half on the primary layer.
        if (block != null && upper != null
                && !blocksPlanting(block) && !blocksPlacement(upper)
                && BlockLayerRules.resolveReplacement(new BlockLayers(block.getState(),
                        block.getSecondaryState()), BlockLayer.PRIMARY, state) != null
                && BlockLayerRules.resolveReplacement(new BlockLayers(upper.getState(),
                        upper.getSecondaryState()), BlockLayer.PRIMARY, upperState) != null) {
            if (!level.setBlockState(position, state, false, false)) {
                return false;
            }
            if (!level.setBlockState(upper.getPosition(), upperState, false, false)) {
                // If the upper half cannot be set, the lower cell gets back its old primary and
                // secondary states, so no lone half is left behind.
                level.setBlockState(position, block.getState(), false, false);
                level.setBlockState(position, BlockLayer.SECONDARY, block.getSecondaryState(), false, false);
                return false;
            }
            // Neighbours are updated only once both halves exist, so their checks see a complete
            // pair.
            level.updateAround(position);
            level.updateAround(upper.getPosition());
            return true;
        }
        return false;
    };

    /**
     * Breaking either half is handled by the shared double-plant destroy handler.
     */
    public final BlockDestroyHandler ON_DESTROY = VegetationBlockHandlers.DOUBLE_PLANT_DESTROY;

    public final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        // Losing support only schedules a tick one step later; the block is broken in ON_TICK.
        if (!CAN_SURVIVE.execute(block)) {
            block.getLevel().scheduleUpdate(block.getPosition(), 1);
        }
    };

    public final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbourPos) -> {
        if (hasBrokenStructure(block)) {
            block.getLevel().scheduleUpdate(block.getPosition(), 1);
        }
    };

    public final TickBlockHandler ON_TICK = (block, random) -> {
        // The structure is checked again at tick time, because it may have been restored during
        // the one-tick delay.
        if (hasBrokenStructure(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        }
    };

    public final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        Level level = block.getLevel();
        // Fertilizing either half works from the lower half.
        Block base = block.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK)
                ? level.getLoadedBlock(block.getPosition().add(0, -1, 0))
                : block;

        if (base == null
                || base.getState().getType() != BlockTypes.SMALL_DRIPLEAF_BLOCK
                || base.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK)
                || !CAN_SURVIVE.execute(base)) {
            return FertilizationResult.none();
        }

        Vector3i basePos = base.getPosition();
        Block upper = level.getLoadedBlock(basePos.add(0, 1, 0));
        if (upper == null
                || upper.getState().getType() != BlockTypes.SMALL_DRIPLEAF_BLOCK
                || !upper.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK)) {
            return FertilizationResult.none();
        }

        // The target height is 2 to 5 blocks counted from the base, and the build limit caps it
        // further.
        int desiredHeight = random.nextInt(2, 6);
        List<Block> seen = new ArrayList<>();
        for (int y = 0; y < desiredHeight && basePos.getY() + y < level.getMaxHeight(); y++) {
            Block relative = level.getLoadedBlock(basePos.add(0, y, 0));
            // An unloaded cell cancels the whole growth rather than cutting the column short.
            if (relative == null) {
                return FertilizationResult.none();
            }
            // An obstacle ends the column; the blocks collected before it are still converted.
            if (BigDripleafBlockHandlers.blocksGrowth(relative)) {
                break;
            }
            seen.add(relative);
        }

        // The head keeps the lower half's cardinal direction and starts with no tilt.
        BlockState bigDripleaf = BlockTypes.BIG_DRIPLEAF.getDefaultState()
                .withTrait(BlockTraits.DRIPLEAF_HEAD, true)
                .withTrait(BlockTraits.DRIPLEAF_TILT, DripleafTilt.NONE)
                .withTrait(BlockTraits.CARDINAL_DIRECTION, base.getState().ensureTrait(BlockTraits.CARDINAL_DIRECTION));
        List<BlockChange> changes = new ArrayList<>();

        // The topmost block becomes the leaf, everything below it a stem
        for (int i = 0; i < seen.size(); i++) {
            Block relative = seen.get(i);
            // For example, with desiredHeight 4 and nothing in the way, the base and the next two
            // cells become stems and the fourth cell becomes the head.
            changes.add(new BlockChange(relative, i == seen.size() - 1 ? bigDripleaf : BigDripleafBlockHandlers.stem(bigDripleaf)));
        }

        return new FertilizationResult(changes, List.of());
    };

    /**
     * A cell blocks placement when it is not replaceable, or when it holds a liquid other than
     * water.
     */
    private boolean blocksPlacement(Block block) {
        return !block.getState().isReplaceable()
                || (block.getState().getType().isLiquid()
                && !block.getLiquid().getType().isSameFamily(LiquidTypes.WATER));
    }

    /**
     * Planting is allowed when the block below supports small dripleaf, or when it supports
     * vegetation and this cell's liquid is any kind of water; an unloaded block below always
     * blocks planting.
     */
    private boolean blocksPlanting(Block block) {
        Block relative = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        if (relative == null) {
            return true;
        }
        BlockState state = relative.getState();
        return !state.is(BlockTags.SUPPORTS_SMALL_DRIPLEAF)
                && (!state.is(BlockTags.SUPPORTS_VEGETATION)
                || !block.getLiquid().getType().isSameFamily(LiquidTypes.WATER));
    }

    /**
     * The structure is broken when this half cannot survive or its partner is missing, is not a
     * small dripleaf, or is the same half; the partner is below an upper half and above a lower
     * one. For example, a lower half whose upper half was replaced by air is broken.
     */
    private boolean hasBrokenStructure(Block block) {
        boolean upper = block.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK);
        Block relative = block.getLevel().getLoadedBlock(block.getPosition().add(0, upper ? -1 : 1, 0));

        return !CAN_SURVIVE.execute(block)
                || relative == null
                || relative.getState().getType() != BlockTypes.SMALL_DRIPLEAF_BLOCK
                || relative.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK) == upper;
    }
}
