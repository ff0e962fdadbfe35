/*
 * Counts air for an animal that needs water. While it lives, each tick in water or rain refills
 * the air to 300. Each tick outside takes away the elapsed ticks, and drowning damage follows once
 * the air runs past zero.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.level.Location;

/**
 * An animal that lives in water; out of it, it suffocates.
 */
public abstract class EntityWaterAnimal extends Animal {

    private static final int AIR_TICKS = 300;

    private int air = AIR_TICKS;

    protected EntityWaterAnimal(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    public boolean entityBaseTick(int tickDiff) {
        boolean updated = super.entityBaseTick(tickDiff);
        // A dead animal neither breathes nor drowns; the base result is passed on unchanged.
        if (!this.isAlive()) {
            return updated;
        }
        if (this.isInWaterOrRain()) {
            this.air = AIR_TICKS;
        } else {
            this.air -= tickDiff;
            // Damage waits until air reaches -20, then air resets to 0: a stranded animal first
            // takes 2 drowning damage after 320 ticks, then every 20 ticks after that.
            if (this.air <= -20) {
                this.air = 0;
                this.damage(2, org.dravavex.api.entity.damage.DamageSource.of(org.dravavex.api.entity.damage.DamageTypes.DROWN));
            }
        }
        return true;
    }
}
