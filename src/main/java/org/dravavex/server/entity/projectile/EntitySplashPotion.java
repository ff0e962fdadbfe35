/*
 * When the potion breaks, each live CloudLivingEntity within 4 blocks of it gets each of the
 * potion's effects. The duration is scaled by nearness, and the entity hit directly gets the full
 * duration. Instant effects always apply, and others apply only when the scaled duration exceeds
 * 20 ticks.
 */
package org.dravavex.server.entity.projectile;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.projectile.SplashPotion;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.level.Location;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.entity.CloudLivingEntity;

/**
 * A splash potion: where it breaks, living entities within 4 blocks take its effects, the nearer
 * the longer; the entity it hit takes them in full.
 */
public class EntitySplashPotion extends EntityAbstractThrownPotion implements SplashPotion {

    private static final float SPLASH_RANGE = 4.0f;

    public EntitySplashPotion(EntityType<SplashPotion> type, Location location) {
        super(type, location);
    }

    @Override
    protected void applyPotionImpact(@Nullable Entity collidedWith) {
        // The box reaches 4 sideways but only 2 up and down; the distance check below trims it
        // further to a 4 block sphere.
        for (Entity entity : this.getLevel().getNearbyEntities(this.getBoundingBox().inflate(SPLASH_RANGE, 2, SPLASH_RANGE))) {
            if (!(entity instanceof CloudLivingEntity living) || !living.isAlive()) {
                continue;
            }
            double distance = Math.sqrt(entity.getPosition().distanceSquared(this.getPosition()));
            if (distance >= SPLASH_RANGE) {
                continue;
            }
            // The share falls off in a straight line: an entity 1 block away gets 1 - 1/4 = 0.75.
            double share = entity == collidedWith ? 1 : 1 - distance / SPLASH_RANGE;
            for (PotionEffect effect : this.getPotionType().getEffects()) {
                // Rounded to the nearest tick: 3600 ticks at a share of 0.75 gives 2700. Instant
                // effects always get a duration of 1.
                int duration = effect.getType().isInstant() ? 1 : (int) (share * effect.getDuration() + 0.5);
                // Short effects are dropped: 200 ticks at a share of 0.05 gives 10, which is not
                // over 20, so it is skipped.
                if (duration > 20 || effect.getType().isInstant()) {
                    living.addPotionEffect(new PotionEffect(effect.getType(), duration, effect.getAmplifier()),
                            this.getOwner(), PotionEffectCause.POTION_SPLASH);
                }
            }
        }
    }
}
