package org.dravavex.api.level;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.math.vector.Vector3i;

/**
 * Blocks of loaded chunks.
 */
public interface ChunkManager {

    /**
     * The block at the position, or null when its chunk is not loaded.
     */
    @Nullable Block getLoadedBlock(Vector3i position);
}
