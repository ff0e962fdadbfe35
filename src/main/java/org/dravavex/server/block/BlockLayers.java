package org.dravavex.server.block;

import java.util.Objects;

import org.dravavex.api.block.BlockState;

/**
 * The states of the two layers of a position.
 */
public record BlockLayers(BlockState primary, BlockState secondary) {

    public BlockLayers {
        Objects.requireNonNull(primary, "primary");
        Objects.requireNonNull(secondary, "secondary");
    }
}
