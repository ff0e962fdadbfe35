package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.util.Direction;

@FunctionalInterface
public interface RedstoneConnectionHandler {
    /**
     * Whether redstone wire connects to the block; {@code direction} runs from the wire towards
     * the block, null for a wire above or below.
     */
    boolean execute(Block block, @Nullable Direction direction);
}
