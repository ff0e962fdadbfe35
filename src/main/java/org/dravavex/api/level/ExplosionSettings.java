package org.dravavex.api.level;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.damage.DamageSource;

/**
 * An explosion: its power, what it does to blocks, whether it sets fire, what caused it and, if
 * given, the damage it deals.
 */
public record ExplosionSettings(float power, ExplosionBlockInteraction blockInteraction, boolean fire,
                                @Nullable Entity source, @Nullable DamageSource damageSource) {
}
