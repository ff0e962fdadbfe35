package org.dravavex.api.entity;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A living entity that can pick a target.
 */
public interface Mob extends LivingEntity {

    @Nullable LivingEntity getTarget();

    void setTarget(@Nullable LivingEntity target);
}
