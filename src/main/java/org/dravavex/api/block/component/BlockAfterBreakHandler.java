package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;

/**
 * Runs once the block has been broken and its drops dropped; the block holds the state it had.
 */
@FunctionalInterface
public interface BlockAfterBreakHandler {
    void execute(Block block, LootContext context);
}
