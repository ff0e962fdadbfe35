/*
 * Answers a yes or no from a block state alone.
 */
package org.dravavex.api.block.component;

import org.dravavex.api.block.BlockState;

@FunctionalInterface
public interface BooleanBlockStateHandler {
    boolean execute(BlockState state);
}
