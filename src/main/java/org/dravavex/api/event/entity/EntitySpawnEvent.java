package org.dravavex.api.event.entity;

import lombok.Getter;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;

/**
 * An entity is about to enter its level; cancelling keeps it out.
 */
@Getter
public class EntitySpawnEvent implements Cancellable {

    private final Entity entity;
    private final Cancellation cancellation = new Cancellation();

    public EntitySpawnEvent(Entity entity) {
        this.entity = entity;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
