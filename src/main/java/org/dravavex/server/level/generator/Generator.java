package org.dravavex.server.level.generator;

import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.chunk.CloudChunk;

/**
 * Makes the terrain of a level's new chunks.
 */
public interface Generator {

    /**
     * Fills a new chunk with its terrain.
     */
    void generate(CloudChunk chunk);

    /**
     * Where players of a new level first appear.
     */
    Vector3i getSpawn();
}
