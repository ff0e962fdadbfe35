package org.dravavex.server.entity.passive;

import java.util.concurrent.ThreadLocalRandom;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.CloudMob;
import org.dravavex.server.entity.data.CloudAgeableMobData;

/**
 * A mob of the animal kind: it has an age, is a baby while the age is negative, and leaves a little
 * experience when killed.
 */
public abstract class Animal extends CloudMob {

    protected Animal(EntityType<?> type, Location location) {
        this(type, location, new CloudAgeableMobData());
    }

    protected Animal(EntityType<?> type, Location location, CloudAgeableMobData state) {
        super(type, location, state);
    }

    @Override
    protected CloudAgeableMobData data() {
        return (CloudAgeableMobData) super.data();
    }

    public boolean isBaby() {
        Integer age = this.data().getAge();
        return age != null && age < 0;
    }

    @Override
    protected int getExperienceDrop() {
        return this.isBaby() ? 0 : ThreadLocalRandom.current().nextInt(1, 4);
    }
}
