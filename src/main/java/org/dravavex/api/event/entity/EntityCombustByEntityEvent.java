package org.dravavex.api.event.entity;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;

/**
 * An entity is about to set another on fire for a time in seconds.
 */
@Getter
public class EntityCombustByEntityEvent extends CancellableEvent {

    private final Entity combuster;
    private final Entity entity;
    @Setter
    private int duration;

    public EntityCombustByEntityEvent(Entity combuster, Entity entity, int duration) {
        this.combuster = combuster;
        this.entity = entity;
        this.duration = duration;
    }
}
