/*
 * Singleton liquid state for a position with no liquid: EMPTY type, zero amount and height, and
 * neither source nor falling.
 */
package org.dravavex.server.block;

import java.util.Objects;

import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidType;
import org.dravavex.api.block.LiquidTypes;

public enum EmptyLiquidState implements LiquidState {
    INSTANCE;

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public LiquidType getType() {
        return LiquidTypes.EMPTY;
    }

    @Override
    public boolean isSource() {
        return false;
    }

    @Override
    public boolean isFalling() {
        return false;
    }

    @Override
    public boolean isSameFamily(LiquidState other) {
        // Counts as the same family only as another empty state; a null argument throws
        // NullPointerException.
        return Objects.requireNonNull(other, "other").isEmpty();
    }

    @Override
    public int getAmount() {
        return 0;
    }

    @Override
    public float getOwnHeight() {
        return 0.0F;
    }

    @Override
    public String toString() {
        return "empty";
    }
}
