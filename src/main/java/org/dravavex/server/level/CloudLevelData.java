package org.dravavex.server.level;

import lombok.Data;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.math.vector.Vector3i;

/**
 * What is stored of a level besides its chunks.
 */
@Data
public class CloudLevelData {

    private String name;
    /**
     * 0 for the Overworld, 1 for the Nether, 2 for the End.
     */
    private int dimension;
    private long seed;
    private String generator;
    private @Nullable String generatorOptions;
    /**
     * Null until the level's generator gives one.
     */
    private @Nullable Vector3i spawn;
    private long time;
    private boolean daylightCycle = true;
}
