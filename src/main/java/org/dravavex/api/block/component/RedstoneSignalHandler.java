package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.util.Direction;

@FunctionalInterface
public interface RedstoneSignalHandler {
    /**
     * The signal, 0 to 15, the block gives towards {@code face}.
     */
    int execute(Block block, Direction face);
}
