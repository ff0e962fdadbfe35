/*
 * Seeds block light for one x-slice of a chunk before propagation. Every cell in the slice is set
 * to its own emission, and each emitting cell is queued as a source. The slice numbered bands - 1
 * also queues every lit cell just outside the chunk in a loaded neighbour, so that light can flow
 * back in.
 */
package org.dravavex.server.level.light;

import lombok.experimental.UtilityClass;

/**
 * Lighting-band initialization for the block channel.
 */
@UtilityClass
public class BlockLightEngine {

    public static void initializeBand(LightAccess access, int chunkX, int chunkZ, int band, int bands, LightPropagation into) {
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        // Bands split the 16 columns by integer division. With 3 bands the slices are [0,5),
        // [5,10) and [10,16), with no gap or overlap.
        int fromX = LightPositions.bandFromX(band, bands);
        int toX = LightPositions.bandToX(band, bands);
        for (int x = fromX; x < toX; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = access.minHeight(); y < access.maxHeight(); y++) {
                    int emission = access.states().emission(access.primary(minX + x, y, minZ + z), access.secondary(minX + x, y, minZ + z));
                    if (access.light(minX + x, y, minZ + z) != emission) {
                        access.setLight(minX + x, y, minZ + z, emission);
                    }
                    if (emission > 0) {
                        into.source(LightPositions.pack(minX + x, y, minZ + z));
                    }
                }
            }
        }
        if (band == bands - 1) {
            LightPositions.forNeighbourBorder(chunkX, chunkZ, access.minHeight(), access.maxHeight(),
                    (x, y, z, direction) -> sourceIfLit(access, into, x, y, z));
        }
    }

    private static void sourceIfLit(LightAccess access, LightPropagation into, int x, int y, int z) {
        if (access.isLoaded(x, z) && access.light(x, y, z) > 0) {
            into.source(LightPositions.pack(x, y, z));
        }
    }
}
