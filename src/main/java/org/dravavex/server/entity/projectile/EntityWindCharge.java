/*
 * A wind charge with no gravity and no drag, so it flies the same step every tick. An entity it
 * hits takes 1 damage from a projectile source. After any hit it bursts at its position with power
 * 1.2, keeping blocks, and is removed.
 */
package org.dravavex.server.entity.projectile;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.projectile.WindCharge;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.level.ExplosionBlockInteraction;
import org.dravavex.api.level.ExplosionSettings;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.CloudEntity;

/**
 * A thrown wind charge: it flies straight and bursts where it hits, pushing what is near without
 * breaking blocks.
 */
public class EntityWindCharge extends EntityProjectile implements WindCharge {

    public EntityWindCharge(EntityType<WindCharge> type, Location location) {
        super(type, location);
    }

    @Override
    public float getWidth() {
        return 0.3125f;
    }

    @Override
    public float getHeight() {
        return 0.3125f;
    }

    @Override
    public float getGravity() {
        return 0;
    }

    @Override
    public float getDrag() {
        return 0;
    }

    @Override
    protected void onCollideWithEntity(Entity entity) {
        // A fixed 1 damage replaces the inherited damageEntity, so getDamage's 0 plays no part
        // here.
        CloudEntity.applyDamage(entity, 1, this.createProjectileDamageSource());
    }

    @Override
    protected void afterHit() {
        // The burst is centred on the position tickEntity just set: the entity's position, or the
        // block hit point.
        this.getLevel().explode(this.getPosition(), new ExplosionSettings(1.2f, ExplosionBlockInteraction.KEEP, false, this, null));
        // Removed after the burst, so a wind charge hits only once.
        this.remove(EntityRemoveCause.HIT);
    }
}
