package org.dravavex.api.event.entity;

import lombok.Getter;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;

/**
 * An entity is about to enter its level; cancelling keeps it out.
 */
@Getter
public class EntitySpawnEvent extends CancellableEvent {

    private final Entity entity;

    public EntitySpawnEvent(Entity entity) {
        this.entity = entity;
    }
}
