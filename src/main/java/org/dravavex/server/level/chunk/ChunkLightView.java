package org.dravavex.server.level.chunk;

/**
 * Access to a chunk's per-section light buffers.
 */
public interface ChunkLightView {

    /** The chunk's light section buffers. */
    CloudChunkSection[] getLightSections();

    /** The light section at {@code sectionY}, allocated on demand. */
    CloudChunkSection getOrCreateLightSection(int sectionY);
}
