package org.dravavex.api.entity;

import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.potion.PotionEffect;

/**
 * An entity with health and effects.
 */
public interface LivingEntity extends Entity {

    float getHealth();

    void setHealth(float health);

    float getMaxHealth();

    void heal(float amount, RegainReason reason);

    boolean hasEffect(org.dravavex.api.potion.EffectType type);

    void addPotionEffect(PotionEffect effect);

    /**
     * Hurts the entity; false when it took no damage.
     */
    boolean damage(float amount, DamageSource source);

    boolean isInWaterOrRain();
}
