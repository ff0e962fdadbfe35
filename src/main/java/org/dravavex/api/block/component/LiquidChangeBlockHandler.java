package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.LiquidState;

/**
 * The liquid at the block changed; the block holds the new one.
 */
@FunctionalInterface
public interface LiquidChangeBlockHandler {
    void execute(Block block, LiquidState previous);
}
