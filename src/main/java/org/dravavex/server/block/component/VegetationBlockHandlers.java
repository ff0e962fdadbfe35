package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.BlockDestroyHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.block.util.BlockDestruction;

/**
 * Plants that break when their support goes, and two-block plants that break as a whole.
 */
@UtilityClass
public final class VegetationBlockHandlers {

    /**
     * Breaks the block after a neighbour change when it can no longer survive.
     */
    public static NeighborBlockHandler checkSurvival(SurviveBlockHandler survive) {
        return (block, neighbor) -> {
            if (!survive.execute(block)) {
                block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
            }
        };
    }

    /**
     * Takes out the broken half of a two-block plant together with its other half.
     */
    public static final BlockDestroyHandler DOUBLE_PLANT_DESTROY = (block, cause) -> {
        boolean upper = block.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK);
        Block other = block.getRelative(0, upper ? -1 : 1, 0);
        boolean pair = other.getState().getType() == block.getState().getType()
                && other.getState().ensureTrait(BlockTraits.IS_UPPER_BLOCK) != upper;
        BlockDestruction.removePair(block, pair ? other : null);
    };
}
