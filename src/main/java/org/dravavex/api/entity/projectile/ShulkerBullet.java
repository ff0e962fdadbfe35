/*
 * Gives a shulker bullet's entity view whose target can be read and replaced.
 */
package org.dravavex.api.entity.projectile;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;

/**
 * A shulker's homing bullet.
 */
public interface ShulkerBullet extends Entity {

    @Nullable Entity getTarget();

    /**
     * Null is accepted here.
     */
    void setTarget(@Nullable Entity target);

    int getResultDamage();
}
