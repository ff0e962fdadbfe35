package org.dravavex.api.event.entity;

import lombok.Getter;

import org.dravavex.api.entity.Entity;

/**
 * A creature is about to enter its level, for a reason.
 */
@Getter
public class CreatureSpawnEvent extends EntitySpawnEvent {

    private final CreatureSpawnReason reason;

    public CreatureSpawnEvent(Entity entity, CreatureSpawnReason reason) {
        super(entity);
        this.reason = reason;
    }
}
