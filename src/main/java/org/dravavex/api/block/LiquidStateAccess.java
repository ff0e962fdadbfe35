/*
 * Static helper that returns a liquid state's block state; a null liquid throws
 * NullPointerException.
 */
package org.dravavex.api.block;

public final class LiquidStateAccess {
    public static BlockState blockState(LiquidState liquid) {
        return liquid.blockState();
    }

    /**
     * Throwing also stops instantiation through reflection.
     */
    private LiquidStateAccess() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
