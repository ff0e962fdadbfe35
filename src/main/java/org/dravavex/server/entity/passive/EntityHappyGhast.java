package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.HappyGhast;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.data.CloudAgeableMobData;

/**
 * A happy ghast; a dried ghast block brought back to water hatches a baby one, a ghastling.
 */
public class EntityHappyGhast extends EntityAgeableAnimal implements HappyGhast {

    public EntityHappyGhast(EntityType<HappyGhast> type, Location location) {
        super(type, location, new CloudAgeableMobData(), false);
    }

    @Override
    public float getWidth() {
        return this.isBaby() ? 0.95f : 4f;
    }

    @Override
    public float getHeight() {
        return this.isBaby() ? 0.95f : 4f;
    }

    @Override
    protected void initEntity() {
        super.initEntity();
        this.setDefaultMaxHealth(20);
    }
}
