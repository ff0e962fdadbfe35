/*
 * Llama spit that has a fixed damage of 1. On an entity hit it damages the target only when its
 * owner is a CloudLivingEntity, and it removes itself either way. A block hit simply removes it.
 */
package org.dravavex.server.entity.projectile;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.projectile.LlamaSpit;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.level.Location;
import org.dravavex.server.entity.CloudLivingEntity;

public class EntityLlamaSpit extends EntityProjectile implements LlamaSpit {
    private static final float DAMAGE = 1;

    public EntityLlamaSpit(EntityType<LlamaSpit> type, Location location) {
        super(type, location);
    }

    @Override
    public float getDamage() {
        return DAMAGE;
    }

    @Override
    public int getResultDamage() {
        // Rounding up turns the float damage into whole points, so 1.0 gives 1; a fractional value
        // such as 0.5 would also give 1.
        return (int) Math.ceil(this.getDamage());
    }

    @Override
    protected void onCollideWithEntity(Entity target) {
        // Spit with no owner, or with an owner that is not a living entity, is removed without
        // dealing damage.
        if (this.getOwner() instanceof CloudLivingEntity) {
            this.damageEntity(target);
        }
        remove(EntityRemoveCause.HIT);
    }

    @Override
    protected void afterHit() {
        remove(EntityRemoveCause.HIT);
    }
}
