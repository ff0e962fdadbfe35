/*
 * Raises pending damage by a fixed amount per enchantment level against targets that pass a
 * predicate. Other targets get their damage back unchanged.
 */
package org.dravavex.server.enchantment.behavior.damage;

import java.util.Objects;
import java.util.function.Predicate;

import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.entity.Entity;
import org.dravavex.server.enchantment.behavior.EnchantmentBehavior;

/**
 * Adds a flat damage bonus of {@code damagePerLevel × level} to the pending damage whenever the
 * target entity matches a predicate.
 */
public class TargetDamageBonus extends EnchantmentBehavior {

    private final Predicate<Entity> eligibility;
    private final float damagePerLevel;

    public TargetDamageBonus(Predicate<Entity> eligibility, float damagePerLevel) {
        this.eligibility = Objects.requireNonNull(eligibility, "eligibility");
        // NaN, infinities and negatives are rejected here, so the bonus can never lower damage
        // while the level is positive.
        if (!Float.isFinite(damagePerLevel) || damagePerLevel < 0.0f) {
            throw new IllegalArgumentException("Damage per level must be finite and nonnegative");
        }
        this.damagePerLevel = damagePerLevel;
    }

    @Override
    public float modifyDamage(Enchantment enchantment, Entity target, float damage) {
        if (!this.eligibility.test(target)) {
            return damage;
        }
        // With 2.5 per level at level 3, a damage of 4 becomes 4 + 7.5 = 11.5.
        return damage + this.damagePerLevel * enchantment.level();
    }
}
