package org.dravavex.server.level.chunk;

/**
 * A chunk held for writing until it is closed.
 */
public interface LockedChunk extends ChunkLightView, AutoCloseable {

    int getX();

    int getZ();

    @Override
    void close();
}
