package org.dravavex.api.level.chunk;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.level.Level;

/**
 * A column of 16 by 16 blocks of a level.
 */
public interface Chunk {

    Level getLevel();

    /**
     * The primary state at the position within the chunk: x and z from 0 to 15, y in the level's
     * height.
     */
    BlockState getBlockState(int x, int y, int z);
}
