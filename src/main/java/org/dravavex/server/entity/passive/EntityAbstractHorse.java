/*
 * Shared base for horse-like ageable animals with fresh ageable data, maximum health 15, and a
 * baby hitbox half the adult size: 0.6982 by 0.8 against 1.3965 by 1.6.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.AbstractHorse;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.data.CloudAgeableMobData;

public abstract class EntityAbstractHorse extends EntityAgeableAnimal implements AbstractHorse {

    protected EntityAbstractHorse(EntityType<? extends AbstractHorse> type, Location location) {
        super(type, location, new CloudAgeableMobData(), false);
    }

    @Override
    protected void initEntity() {
        super.initEntity();

        this.setDefaultMaxHealth(15);
    }

    @Override
    public float getWidth() {
        return this.isBaby() ? 0.6982f : 1.3965f;
    }

    @Override
    public float getHeight() {
        return this.isBaby() ? 0.8f : 1.6f;
    }
}
