package org.dravavex.server.level.light;

import org.dravavex.api.block.BlockState;

/**
 * The {@link LightAccess} view of chunks as the propagation engine sees them.
 */
public interface LightAccess {

    /**
     * @return The inclusive minimum block Y coordinate.
     */
    int minHeight();

    /**
     * @return The exclusive maximum block Y coordinate.
     */
    int maxHeight();

    LightStateCache states();

    /**
     * Takes block x and z, not chunk coordinates.
     */
    boolean isLoaded(int x, int z);

    BlockState primary(int x, int y, int z);

    BlockState secondary(int x, int y, int z);

    /**
     * @return The raw light level of this channel.
     */
    int light(int x, int y, int z);

    /**
     * Coordinates are absolute block positions, and light is one channel's raw level.
     */
    void setLight(int x, int y, int z, int light);
}
