package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;

@FunctionalInterface
public interface ComparatorOutputHandler {

    /**
     * The signal a comparator reads from the block, or a negative value when the block gives none.
     */
    int execute(Block block);
}
