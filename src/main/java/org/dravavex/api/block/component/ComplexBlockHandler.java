package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;

/**
 * Reacts to a change of the block itself: added, removed or its state changed.
 */
@FunctionalInterface
public interface ComplexBlockHandler {
    void execute(Block block);
}
