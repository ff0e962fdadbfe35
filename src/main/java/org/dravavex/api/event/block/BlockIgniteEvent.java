package org.dravavex.api.event.block;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;

/**
 * A block is about to be set on fire.
 */
@Getter
public class BlockIgniteEvent implements Cancellable {

    private final Block block;
    private final BlockIgniteCause cause;
    private final @Nullable Entity entity;
    private final @Nullable Block source;
    private final Cancellation cancellation = new Cancellation();

    public BlockIgniteEvent(Block block, BlockIgniteCause cause, @Nullable Entity entity, @Nullable Block source) {
        this.block = block;
        this.cause = cause;
        this.entity = entity;
        this.source = source;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
