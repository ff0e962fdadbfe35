package org.dravavex.api.block.component;

import java.util.random.RandomGenerator;

import org.dravavex.api.block.Block;

/**
 * Runs on a scheduled or a random tick of the block.
 */
@FunctionalInterface
public interface TickBlockHandler {
    void execute(Block block, RandomGenerator random);
}
