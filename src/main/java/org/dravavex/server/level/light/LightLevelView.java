package org.dravavex.server.level.light;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.server.level.chunk.CloudChunk;

/**
 * The view of a level the lighter engine scheduler needs.
 */
public interface LightLevelView {

    /**
     * @return The registry used to read block occlusion and emission.
     */
    BlockRegistry registry();

    /**
     * @return The inclusive minimum block Y coordinate.
     */
    int minHeight();

    /**
     * @return The exclusive maximum block Y coordinate.
     */
    int maxHeight();

    /**
     * @return Whether the level has a sky light channel stored in its chunks.
     */
    boolean hasSkyLight();

    /**
     * @return The loaded chunk at the given chunk coordinates, or {@code null} if it is not loaded.
     */
    @Nullable CloudChunk getChunkForLighting(int chunkX, int chunkZ);
}
