package org.dravavex.api.event.block;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.util.Direction;

/**
 * A bell is about to ring, struck from a direction, by an entity or by redstone.
 */
@Getter
public class BellRingEvent extends CancellableEvent {

    private final Block block;
    private final Direction direction;
    private final @Nullable Entity entity;

    public BellRingEvent(Block block, Direction direction, @Nullable Entity entity) {
        this.block = block;
        this.direction = direction;
        this.entity = entity;
    }
}
