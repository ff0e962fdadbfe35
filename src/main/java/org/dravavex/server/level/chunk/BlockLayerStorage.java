package org.dravavex.server.level.chunk;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockLayer;

/**
 * Maps a {@link BlockLayer} to its storage slot index (PRIMARY → 0, SECONDARY → 1).
 */
@UtilityClass
public final class BlockLayerStorage {

    public int index(BlockLayer layer) {
        // Exhaustive switch: a new BlockLayer constant stops this compiling until it is given a
        // slot.
        return switch (layer) {
            case PRIMARY -> 0;
            case SECONDARY -> 1;
        };
    }
}
