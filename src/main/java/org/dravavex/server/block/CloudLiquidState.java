/*
 * Reads the liquid's facts from the block state's depth trait on each call. A state without that
 * trait counts as depth 0, so it is a source with the full amount.
 */
package org.dravavex.server.block;

import java.util.Objects;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidType;

/**
 * The liquid of a liquid block state, read from its depth: 0 is a source, 1 to 7 flow ever
 * thinner, and the 8 bit marks liquid falling from above.
 */
public record CloudLiquidState(CloudBlockState state, LiquidType type) implements LiquidState {

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public LiquidType getType() {
        return type;
    }

    private int depth() {
        return state.getTraits().containsKey(BlockTraits.LIQUID_DEPTH) ? state.ensureTrait(BlockTraits.LIQUID_DEPTH) : 0;
    }

    @Override
    public boolean isSource() {
        return depth() == 0;
    }

    @Override
    public boolean isFalling() {
        return (depth() & 8) != 0;
    }

    @Override
    public boolean isSameFamily(LiquidState other) {
        return type.isSameFamily(Objects.requireNonNull(other, "other").getType());
    }

    @Override
    public int getAmount() {
        // Falling liquid counts as full; otherwise depth 3 gives 8 - 3 = 5 and depth 0 gives 8.
        return isFalling() ? 8 : 8 - (depth() & 7);
    }

    @Override
    public float getOwnHeight() {
        // Dividing by 9 means even a full amount of 8 gives about 0.89, not a whole block.
        return getAmount() / 9.0F;
    }

    @Override
    public BlockState blockState() {
        return state;
    }

    @Override
    public String toString() {
        return type.id().getName() + "{amount=" + getAmount() + (isFalling() ? ", falling" : "") + "}";
    }
}
