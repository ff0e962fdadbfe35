package org.dravavex.server.enchantment.behavior;

import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.server.entity.CloudEntity;

/**
 * What an enchantment does, hook by hook; every hook leaves things as they are unless overridden.
 */
public abstract class EnchantmentBehavior {

    /**
     * The share of damage the target's armor takes away, when struck with an item so enchanted.
     */
    public float modifyArmorEffectiveness(Enchantment enchantment, float effectiveness) {
        return effectiveness;
    }

    public boolean grantsDamageImmunity(Enchantment enchantment, EquipmentSlot slot, DamageSource source) {
        return false;
    }

    /**
     * Runs when the wearer of an item so enchanted moves to another block, or the item changes.
     */
    public void onLocationChanged(Enchantment enchantment, Entity wearer, EquipmentSlot slot) {
    }

    /**
     * The damage an attack with an item so enchanted deals to the target.
     */
    public float modifyDamage(Enchantment enchantment, Entity target, float damage) {
        return damage;
    }

    /**
     * Runs after an attack with an item so enchanted hit the target.
     */
    public void onPostAttack(Enchantment enchantment, Entity attacker, CloudEntity target) {
    }
}
