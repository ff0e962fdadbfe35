/*
 * Each tick, the cloud first removes itself once its wait plus its duration has passed, then
 * changes its radius by radiusPerTick times tickDiff and removes itself at a radius of 0.5 or
 * less. After the wait, it gives each living entity within the radius scaled copies of its
 * effects, with the owner as their source. It then locks that entity out until the age plus the
 * reapplication delay. Duration, delay, radius changes, scale, potion and effects live in the
 * saved data, while radius, wait time, owner and particle are plain fields.
 */
package org.dravavex.server.entity.misc;

import java.util.HashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.LivingEntity;
import org.dravavex.api.entity.misc.AreaEffectCloud;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.particle.ParticleType;
import org.dravavex.api.level.particle.ParticleTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.potion.PotionType;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.CloudLivingEntity;
import org.dravavex.server.entity.data.CloudAreaEffectCloudData;

/**
 * A cloud that gives its effects to the living entities inside its radius. It waits before it
 * starts, lasts its duration, grows or shrinks by its radius per tick and on each use, and gives an
 * entity its effects again only after the reapplication delay.
 */
public class EntityAreaEffectCloud extends CloudEntity implements AreaEffectCloud {

    private final CloudAreaEffectCloudData persistenceState;
    /**
     * Maps each entity given effects to the age at which it may be given them again. Expired
     * entries are dropped at the start of each active tick.
     */
    private final Map<Entity, Integer> affected = new HashMap<>();
    private @Nullable LivingEntity owner;
    /**
     * The particle the cloud is made of; not sent to clients yet.
     */
    private ParticleType particle = ParticleTypes.MOB_SPELL;
    /**
     * Radius in blocks. The width is twice it, so setRadius rebuilds the bounding box.
     */
    private float radius = 3;
    private int waitTime;

    /**
     * The data is built first so this field holds the same object as the parent, and data() can
     * return it with its own type.
     */
    public EntityAreaEffectCloud(EntityType<?> type, Location location) {
        CloudAreaEffectCloudData state = new CloudAreaEffectCloudData();
        super(type, location, state);
        this.persistenceState = state;
        this.noPhysics = true;
    }

    @Override
    protected CloudAreaEffectCloudData data() {
        return this.persistenceState;
    }

    public void setOwner(@Nullable LivingEntity owner) {
        this.owner = owner;
    }

    public void setParticle(ParticleType particle) {
        this.particle = particle;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.recalculateBoundingBox();
    }

    public void setDuration(int duration) {
        this.data().setDuration(duration);
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public void setReapplicationDelay(int delay) {
        this.data().setReapplicationDelay(delay);
    }

    public void setRadiusOnUse(float radiusOnUse) {
        this.data().setRadiusOnUse(radiusOnUse);
    }

    public void setRadiusPerTick(float radiusPerTick) {
        this.data().setRadiusPerTick(radiusPerTick);
    }

    /**
     * The share of each effect's duration an entity gets from the cloud.
     */
    public void setPotionDurationScale(float scale) {
        this.data().setPotionDurationScale(scale);
    }

    public void setPotion(PotionType potion) {
        this.data().setPotionId(potion);
    }

    /**
     * Adds an effect the cloud gives; with {@code replace}, an effect of the same type is replaced.
     */
    public void addCustomEffect(PotionEffect effect, boolean replace) {
        var effects = this.data().getMobEffects();
        if (replace) {
            effects.removeIf(existing -> existing.getType().equals(effect.getType()));
        } else if (effects.stream().anyMatch(existing -> existing.getType().equals(effect.getType()))) {
            return;
        }
        effects.add(effect);
    }

    @Override
    public float getWidth() {
        return this.radius * 2;
    }

    @Override
    public float getHeight() {
        return 0.5f;
    }

    @Override
    public boolean canCollide() {
        return false;
    }

    @Override
    protected boolean applyDamage(org.dravavex.server.event.entity.CloudEntityDamageEvent event) {
        return false;
    }

    @Override
    protected boolean tickEntity(int currentTick, int tickDiff) {
        boolean update = super.tickEntity(currentTick, tickDiff);
        if (this.isClosed()) {
            return false;
        }
        // Age counts the wait as well: a wait of 20 and a duration of 600 end the cloud at age
        // 620.
        if (this.age >= this.waitTime + this.data().getDuration()) {
            this.remove(EntityRemoveCause.DESPAWN);
            return false;
        }
        // Growth scales with the ticks that passed: -0.01 per tick with tickDiff 2 takes a radius
        // of 3 to 2.98.
        this.setRadius(this.radius + this.data().getRadiusPerTick() * tickDiff);
        if (this.radius <= 0.5f) {
            this.remove(EntityRemoveCause.DESPAWN);
            return false;
        }
        if (this.age < this.waitTime) {
            return update;
        }
        this.affected.values().removeIf(until -> until <= this.age);
        Float scale = this.data().getPotionDurationScale();
        // The box is raised and lowered by 1 to catch entities just above or below the cloud. The
        // squared distance check that follows narrows the box to the radius around the cloud's
        // position.
        for (Entity entity : this.getLevel().getNearbyEntities(this, this.getBoundingBox().inflate(0, 1, 0))) {
            if (!(entity instanceof CloudLivingEntity living) || !living.isAlive() || this.affected.containsKey(entity)
                    || entity.getPosition().distanceSquared(this.getPosition()) > this.radius * this.radius) {
                continue;
            }
            this.affected.put(entity, this.age + this.data().getReapplicationDelay());
            for (PotionEffect effect : this.data().getMobEffects()) {
                // A scale of 0.25 turns 600 ticks into 150, with a minimum of 1. Instant effects
                // and a null scale keep the stored duration.
                int duration = scale == null || effect.getType().isInstant() ? effect.getDuration()
                        : Math.max(1, (int) (effect.getDuration() * scale));
                living.addPotionEffect(new PotionEffect(effect.getType(), duration, effect.getAmplifier()), this.owner,
                        PotionEffectCause.AREA_EFFECT_CLOUD);
            }
            // Each entity served changes the radius, so later entities in the same tick face the
            // new radius, and a cloud shrunk to 0.5 or less is removed at once.
            if (this.data().getRadiusOnUse() != 0) {
                this.setRadius(this.radius + this.data().getRadiusOnUse());
                if (this.radius <= 0.5f) {
                    this.remove(EntityRemoveCause.DESPAWN);
                    return false;
                }
            }
        }
        return true;
    }
}
