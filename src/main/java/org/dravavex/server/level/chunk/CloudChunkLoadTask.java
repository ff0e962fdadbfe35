package org.dravavex.server.level.chunk;

/**
 * A task run against a loaded chunk.
 */
@FunctionalInterface
public interface CloudChunkLoadTask {
    boolean load(CloudChunk chunk);
}
