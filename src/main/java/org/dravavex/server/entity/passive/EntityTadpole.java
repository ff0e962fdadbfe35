/*
 * A water animal 0.4 wide and 0.3 high with a default maximum health of 6; its air and drowning
 * come from EntityWaterAnimal.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.Tadpole;
import org.dravavex.api.level.Location;

/**
 * A tadpole, hatched from frogspawn.
 */
public class EntityTadpole extends EntityWaterAnimal implements Tadpole {

    public EntityTadpole(EntityType<Tadpole> type, Location location) {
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
        // Set after super.initEntity, so this value replaces any default the parent set.
        this.setDefaultMaxHealth(6);
    }
}
