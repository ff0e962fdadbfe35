/*
 * Carries what is setting a block alight: a cause plus the entity or block behind it. Every field
 * is final, so listeners can only cancel the event.
 */
package org.dravavex.api.event.block;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;

/**
 * A block is about to be set on fire.
 */
@Getter
public class BlockIgniteEvent extends CancellableEvent {

    private final Block block;
    private final BlockIgniteCause cause;
    /**
     * Either entity or source may be null, so check both before use.
     */
    private final @Nullable Entity entity;
    private final @Nullable Block source;

    public BlockIgniteEvent(Block block, BlockIgniteCause cause, @Nullable Entity entity, @Nullable Block source) {
        this.block = block;
        this.cause = cause;
        this.entity = entity;
        this.source = source;
    }
}
