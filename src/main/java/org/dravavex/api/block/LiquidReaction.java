package org.dravavex.api.block;

/**
 * What a block does when flowing liquid reaches it.
 */
public enum LiquidReaction {
    /**
     * Keeps the liquid out.
     */
    BLOCKING,
    /**
     * Breaks and lets the liquid in.
     */
    BREAKING,
    /**
     * Stays and lets the liquid flow through it.
     */
    FLOWING;

    public boolean allowsFlow() {
        return this == FLOWING;
    }
}
