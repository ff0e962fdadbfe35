package org.dravavex.api.event.entity;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;

/**
 * A hanging entity is about to break; the remover is who broke it, if anybody.
 */
@Getter
public class HangingBreakEvent implements Cancellable {

    private final Entity entity;
    private final HangingBreakCause cause;
    private final @Nullable Entity remover;
    private final Cancellation cancellation = new Cancellation();

    public HangingBreakEvent(Entity entity, HangingBreakCause cause, @Nullable Entity remover) {
        this.entity = entity;
        this.cause = cause;
        this.remover = remover;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
