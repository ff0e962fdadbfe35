/*
 * Answers a yes or no about a block through one call.
 */
package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;

@FunctionalInterface
public interface BooleanBlockHandler {
    boolean execute(Block block);
}
