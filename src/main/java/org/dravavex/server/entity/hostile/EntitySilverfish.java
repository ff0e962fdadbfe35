/*
 * A silverfish mob with a 0.4 by 0.3 hitbox. Its default maximum health of 8 is set after the
 * parent's initEntity runs.
 */
package org.dravavex.server.entity.hostile;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.hostile.Silverfish;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.CloudMob;

public class EntitySilverfish extends CloudMob implements Silverfish {

    public EntitySilverfish(EntityType<Silverfish> type, Location location) {
        super(type, location);
    }

    @Override
    public float getWidth() {
        return 0.4f;
    }

    @Override
    public float getHeight() {
        return 0.3f;
    }

    @Override
    protected void initEntity() {
        super.initEntity();
        this.setDefaultMaxHealth(8);
    }
}
