package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockPlacementContext;
import org.dravavex.api.block.BlockState;

@FunctionalInterface
public interface ReplaceBlockHandler {
    /**
     * Whether {@code placement} may take the place of the block.
     */
    boolean execute(Block block, BlockState placement, BlockPlacementContext context);
}
