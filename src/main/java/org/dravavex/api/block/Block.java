package org.dravavex.api.block;

import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3i;

/**
 * A position in a level with the states it holds.
 */
public interface Block {

    BlockState getState();

    BlockState getSecondaryState();

    default BlockState getState(BlockLayer layer) {
        return layer == BlockLayer.PRIMARY ? getState() : getSecondaryState();
    }

    /**
     * The liquid at the position: the primary state's, else the secondary layer's.
     */
    default LiquidState getLiquid() {
        LiquidState liquid = getState().getLiquidState();
        return liquid.isEmpty() ? getSecondaryState().getLiquidState() : liquid;
    }

    Level getLevel();

    Vector3i getPosition();

    /**
     * The component of the block's type under the key; the registry has one for every type.
     */
    <T> T requireComponent(BlockComponent<T> key);
}
