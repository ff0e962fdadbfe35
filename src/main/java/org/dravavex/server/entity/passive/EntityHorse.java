/*
 * A horse with nothing of its own; the constructor passes its type and location to
 * EntityAbstractHorse, which gives it all its behaviour.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.Horse;
import org.dravavex.api.level.Location;

public class EntityHorse extends EntityAbstractHorse implements Horse {

    public EntityHorse(EntityType<Horse> type, Location location) {
        super(type, location);
    }
}
