package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;

/**
 * Reacts to a change of a neighbouring block.
 */
@FunctionalInterface
public interface NeighborBlockHandler {
    void execute(Block block, Block neighbor);
}
