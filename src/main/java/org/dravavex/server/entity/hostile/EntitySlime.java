/*
 * A slime built on the cube mob base, passing 1 to its constructor and adding nothing of its own.
 */
package org.dravavex.server.entity.hostile;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.hostile.Slime;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.EntityAbstractCubeMob;

public class EntitySlime extends EntityAbstractCubeMob implements Slime {

    public EntitySlime(EntityType<Slime> type, Location location) {
        super(type, location, 1);
    }
}
