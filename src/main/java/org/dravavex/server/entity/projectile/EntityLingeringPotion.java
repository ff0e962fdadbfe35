/*
 * When the potion breaks, it spawns an area effect cloud at its position with its potion type and
 * each of the potion's effects. The cloud starts with a radius of 3, loses 0.5 each time it is
 * used and 3/600 each tick, and lasts 600 ticks. Effects it gives last a quarter of their normal
 * duration.
 */
package org.dravavex.server.entity.projectile;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.projectile.LingeringPotion;
import org.dravavex.api.level.Location;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.entity.misc.EntityAreaEffectCloud;
import org.dravavex.server.registry.CloudEntityRegistry;

/**
 * A lingering potion: where it breaks it leaves a cloud of its effects, 3 blocks wide, shrinking
 * over 30 seconds.
 */
public class EntityLingeringPotion extends EntityAbstractThrownPotion implements LingeringPotion {

    public EntityLingeringPotion(EntityType<LingeringPotion> type, Location location) {
        super(type, location);
    }

    @Override
    protected void applyPotionImpact(@Nullable Entity collidedWith) {
        EntityAreaEffectCloud cloud = CloudEntityRegistry.get().newEntity(EntityTypes.AREA_EFFECT_CLOUD,
                Location.from(this.getPosition(), this.getLevel()));
        cloud.setPotion(this.getPotionType());
        cloud.setRadius(3f);
        cloud.setRadiusOnUse(-0.5f);
        // -3/600 is -0.005 a tick, so over the 600 tick duration the shrinking alone takes the
        // full starting radius of 3.
        cloud.setRadiusPerTick(-3f / 600);
        cloud.setDuration(600);
        cloud.setWaitTime(10);
        cloud.setPotionDurationScale(0.25f);
        for (PotionEffect effect : this.getPotionType().getEffects()) {
            cloud.addCustomEffect(effect, false);
        }
        // Spawned only after every setting and effect is in place, so the cloud never exists half
        // configured.
        cloud.spawn();
    }
}
