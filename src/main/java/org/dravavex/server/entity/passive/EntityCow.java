/*
 * A cow with nothing of its own; the constructor passes its type and location to
 * EntityAbstractCow, which gives it all its behaviour.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.Cow;
import org.dravavex.api.level.Location;

public class EntityCow extends EntityAbstractCow implements Cow {

    public EntityCow(EntityType<Cow> type, Location location) {
        super(type, location);
    }
}
