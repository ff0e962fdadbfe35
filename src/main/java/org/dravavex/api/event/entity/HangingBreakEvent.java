package org.dravavex.api.event.entity;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;

/**
 * A hanging entity is about to break; the remover is who broke it, if anybody.
 */
@Getter
public class HangingBreakEvent extends CancellableEvent {

    private final Entity entity;
    private final HangingBreakCause cause;
    private final @Nullable Entity remover;

    public HangingBreakEvent(Entity entity, HangingBreakCause cause, @Nullable Entity remover) {
        this.entity = entity;
        this.cause = cause;
        this.remover = remover;
    }
}
