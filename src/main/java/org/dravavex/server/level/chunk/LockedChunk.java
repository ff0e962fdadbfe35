package org.dravavex.server.level.chunk;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;

/**
 * A chunk held until it is closed.
 */
public interface LockedChunk extends ChunkLightView, AutoCloseable {

    int getX();

    int getZ();

    /**
     * The height of the column's highest block that is not air; x and z 0 to 15.
     */
    int getHighestBlock(int x, int z);

    BlockState getBlockState(int x, int y, int z, BlockLayer layer);

    @Override
    void close();
}
