package org.dravavex.server.enchantment.behavior;

import org.dravavex.api.enchantment.Enchantment;

/**
 * Breach — reduces the target's armor effectiveness by {@code 0.15 × level}.
 */
public class EnchantmentBreach extends EnchantmentBehavior {

    @Override
    public float modifyArmorEffectiveness(Enchantment enchantment, float effectiveness) {
        // Not clamped here: at level 2 this subtracts 0.3, so the result can drop below zero.
        return effectiveness - 0.15f * enchantment.level();
    }
}
