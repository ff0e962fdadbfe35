package org.dravavex.server.level.chunk;

/** Creates a {@link CloudChunkBuilder} bound to chunk coordinates. */
@FunctionalInterface
public interface CloudChunkBuilderFactory {
    /**
     * Returns a builder for one chunk, identified by its chunk X and Z.
     */
    CloudChunkBuilder create(int chunkX, int chunkZ);
}
