package org.dravavex.api.block;

/**
 * A state a block is to be given.
 */
public record BlockChange(Block block, BlockState newState) {
}
