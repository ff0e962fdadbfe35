package org.dravavex.api.block;

/**
 * The liquid a block state is made of.
 */
public interface LiquidState {

    boolean isEmpty();

    LiquidType getType();

    boolean isSource();

    boolean isFalling();

    boolean isSameFamily(LiquidState other);

    /**
     * How much liquid there is, 8 for a source or a falling liquid, down to 1.
     */
    int getAmount();

    float getOwnHeight();

    /**
     * The block state the liquid stands in for; no liquid is air.
     */
    default BlockState blockState() {
        return BlockStates.AIR;
    }
}
