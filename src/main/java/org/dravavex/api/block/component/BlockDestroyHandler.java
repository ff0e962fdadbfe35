package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;

/**
 * Takes a broken block out of the level; the block holds the state it had.
 */
@FunctionalInterface
public interface BlockDestroyHandler {
    void execute(Block block, @Nullable Entity cause);
}
