package org.dravavex.api.level;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.Server;
import org.dravavex.api.block.Block;
import org.dravavex.math.vector.Vector3i;

public interface Level {

    String getId();

    Server getServer();

    /**
     * The lowest block height, inclusive.
     */
    int getMinHeight();

    /**
     * The height above the highest block, exclusive.
     */
    int getMaxHeight();

    Block getBlock(Vector3i position);

    /**
     * The block at the position, or null when its chunk is not loaded.
     */
    @Nullable Block getLoadedBlock(Vector3i position);
}
