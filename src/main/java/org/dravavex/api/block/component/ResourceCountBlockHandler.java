package org.dravavex.api.block.component;

import java.util.random.RandomGenerator;

import org.dravavex.api.block.Block;

@FunctionalInterface
public interface ResourceCountBlockHandler {
    /**
     * How many of its item the block drops, with a bonus level such as the tool's fortune.
     */
    int execute(Block block, RandomGenerator random, int bonusLevel);
}
