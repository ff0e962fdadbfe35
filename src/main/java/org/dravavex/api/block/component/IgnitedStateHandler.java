package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;

@FunctionalInterface
public interface IgnitedStateHandler {
    /**
     * The state the block takes when set alight; null when it cannot be.
     */
    @Nullable BlockState execute(Block block);
}
