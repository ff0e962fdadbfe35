/*
 * Adds no behaviour of its own: every damage, effect and explosion rule comes unchanged from
 * EntityWitherSkull.
 */
package org.dravavex.server.entity.projectile;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.level.Location;

public class EntityWitherSkullDangerous extends EntityWitherSkull {
    public EntityWitherSkullDangerous(EntityType<?> type, Location location) {
        super(type, location);
    }
}
