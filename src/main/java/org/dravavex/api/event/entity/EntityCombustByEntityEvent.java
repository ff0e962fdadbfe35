package org.dravavex.api.event.entity;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;

/**
 * An entity is about to set another on fire for a time in seconds.
 */
@Getter
public class EntityCombustByEntityEvent implements Cancellable {

    private final Entity combuster;
    private final Entity entity;
    @Setter
    private int duration;
    private final Cancellation cancellation = new Cancellation();

    public EntityCombustByEntityEvent(Entity combuster, Entity entity, int duration) {
        this.combuster = combuster;
        this.entity = entity;
        this.duration = duration;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
