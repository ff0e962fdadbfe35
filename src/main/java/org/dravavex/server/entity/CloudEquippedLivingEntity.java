/*
 * Adds a four-slot armor container and a one-slot offhand container to a living entity, and feeds
 * their contents into its damage, knockback, burning and death-protection hooks. The constructor
 * hands both containers to the equipment data, so that data refers to the same containers the
 * views wrap. Incoming damage is shaped by createDamageReduction, which chains armor reduction,
 * the superclass reduction and an enchantment protection multiplier. After damage lands,
 * applyDamageEffects wears the helmet and armor and lets enchanted armor react to the attacker. On
 * each tick with a positive tick count while alive, location-based enchantment effects are
 * refreshed from the armor.
 */
package org.dravavex.server.entity;

import java.util.function.DoubleUnaryOperator;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.inventory.view.OffhandView;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.ArmorComponent;
import org.dravavex.api.item.component.DeathProtectionComponent;
import org.dravavex.api.level.Location;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.view.CloudArmorView;
import org.dravavex.server.container.view.CloudOffhandView;
import org.dravavex.server.enchantment.EquipmentEnchantmentEffects;
import org.dravavex.server.entity.data.CloudEquipmentData;
import org.dravavex.server.event.entity.CloudEntityDamageEvent;
import org.dravavex.server.registry.CloudEnchantmentRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

public abstract class CloudEquippedLivingEntity extends CloudLivingEntity {
    protected final CloudArmorView armor = new CloudArmorView(this, new CloudContainer(4));
    protected final CloudOffhandView offhand = new CloudOffhandView(this, new CloudContainer(1));
    /**
     * Holds enchantment effects tied to the entity's location; it is updated from the armor only
     * while the entity is alive.
     */
    private final EquipmentEnchantmentEffects locationEffects = new EquipmentEnchantmentEffects();

    protected CloudEquippedLivingEntity(EntityType<?> type, Location location, CloudEquipmentData equipmentData) {
        super(type, location, equipmentData);
        equipmentData.setArmor(armor.getContainer());
        equipmentData.setOffhand(offhand.getContainer());
    }

    public ArmorView getArmor() {
        return this.armor;
    }

    public OffhandView getOffhand() {
        return this.offhand;
    }

    @Override
    public boolean entityBaseTick(int tickDiff) {
        boolean changed = super.entityBaseTick(tickDiff);

        // A tickDiff of zero means no time passed, so location effects are left as they were.
        if (isAlive() && tickDiff > 0) {
            updateEnchantmentLocationEffects();
        }

        return changed;
    }

    public void updateEnchantmentLocationEffects() {
        if (isAlive()) {
            this.locationEffects.update(this, getArmor());
        }
    }

    @Override
    protected float getHelmetDamageMultiplier(org.dravavex.api.entity.damage.DamageSource source) {
        // Gives a 0.75 multiplier only when the damage type is tagged as damaging helmets and a
        // helmet is worn; every other case gives 1.0.
        if (source.getDamageType().is(DamageTypeTags.DAMAGES_HELMET) && !getArmor().getHelmet().isEmpty()) {
            return 0.75f;
        }

        return 1.0f;
    }

    @Override
    protected boolean isDamageImmune(org.dravavex.api.entity.damage.DamageSource source) {
        if (super.isDamageImmune(source)) {
            return true;
        }

        // Only armor slots are checked, and the first armor piece whose enchantments grant
        // immunity to this source ends the scan with true.
        for (var slot : EquipmentSlot.values()) {
            if (!slot.isArmor()) {
                continue;
            }

            ItemStack item = getArmor().getItem(slot.getArmorSlot());
            if (CloudEnchantmentRegistry.get().grantsDamageImmunity(item, slot, source)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected java.util.function.DoubleUnaryOperator createDamageReduction(org.dravavex.api.entity.damage.DamageSource source) {
        // Armor-bypassing damage types get an identity function in place of the armor reduction,
        // so the later steps see the raw damage.
        var armorReduction = source.getDamageType().is(DamageTypeTags.BYPASSES_ARMOR)
                ? (java.util.function.DoubleUnaryOperator) damage -> damage
                : createArmorReduction(source);
        var effectReduction = super.createDamageReduction(source);
        boolean bypassesProtection = source.getDamageType().is(DamageTypeTags.BYPASSES_EFFECTS) ||
                source.getDamageType().is(DamageTypeTags.BYPASSES_ENCHANTMENTS);

        // The enchantment multiplier is computed once, when the reduction is created.
        float enchantmentMultiplier = bypassesProtection ? 1.0f : getEnchantmentDamageMultiplier(source);
        // The steps run in a fixed order: armor first, then the superclass reduction on the
        // armored result, then the enchantment multiplier, with a floor of zero. For example, 10
        // damage that armor cuts to 6 and the superclass leaves at 6 becomes 4.8 with a 0.8
        // multiplier.
        return damage -> {
            double afterArmor = armorReduction.applyAsDouble(damage);
            return Math.max(0.0, effectReduction.applyAsDouble(afterArmor) * enchantmentMultiplier);
        };
    }

    private java.util.function.DoubleUnaryOperator createArmorReduction(org.dravavex.api.entity.damage.DamageSource source) {
        double armorPoints = 0;
        double toughness = 0;
        var armorView = getArmor();

        // Sums defense and toughness over every armor slot; items whose type has no armor
        // component add nothing.
        for (int slot = 0; slot < armorView.size(); slot++) {
            ItemStack armor = armorView.getItem(slot);
            ArmorComponent component = CloudItemRegistry.get().getComponent(armor.getType(), ItemBehaviors.ARMOR);
            if (component != null) {
                armorPoints += component.defense();
                toughness += component.toughness();
            }
        }

        // Worked example: 20 armor points with 8 toughness gives a factor of 4. A hit of 8 then
        // leaves clamp(20 - 2, 4, 20) = 18 effective armor, which is 0.72 effectiveness, so 8
        // damage becomes 2.24 before any weapon enchantment adjustment.
        double toughnessFactor = 2.0 + toughness / 4.0;
        double totalArmor = armorPoints;
        // The floor is one fifth of total armor, capped at 20, so a heavy hit cannot push
        // effective armor below it; with no armor, both the floor and the effective armor are 0.
        double minimumArmor = Math.min(20.0, totalArmor * 0.2);
        return damage -> {
            double effectiveArmor = Math.clamp(totalArmor - damage / toughnessFactor, minimumArmor, 20.0);
            // The attacking weapon's enchantments may change the effectiveness fraction before it
            // is applied to the damage.
            float effectiveness = CloudEnchantmentRegistry.get()
                    .modifyArmorEffectiveness(source.getWeaponItem(), (float) (effectiveArmor / 25.0));
            return damage * (1.0f - effectiveness);
        };
    }

    private float getEnchantmentDamageMultiplier(org.dravavex.api.entity.damage.DamageSource source) {
        float protection = 0;
        var armorView = getArmor();

        for (int slot = 0; slot < armorView.size(); slot++) {
            protection += CloudEnchantmentRegistry.get().getDamageProtection(armorView.getItem(slot), source);
        }

        // Protection points are clamped to 0..20 at 4% each, so the multiplier runs from 1.0 down
        // to 0.2; for example, 10 points gives 0.6.
        return 1.0f - (Math.clamp(protection, 0, 20) * 0.04f);
    }

    @Override
    protected float getKnockbackResistance() {
        float total = 0;
        var armorView = getArmor();

        for (int slot = 0; slot < armorView.size(); slot++) {
            ItemStack armor = armorView.getItem(slot);
            ArmorComponent component = CloudItemRegistry.get().getComponent(armor.getType(), ItemBehaviors.ARMOR);
            if (component != null) {
                total += component.knockbackResistance();
            }
        }

        // The summed resistance from all armor pieces is clamped to the 0..1 range.
        return Math.clamp(total, 0.0f, 1.0f);
    }

    @Override
    public float getExplosionKnockbackResistance() {
        float total = 0;
        var armorView = getArmor();

        for (int slot = 0; slot < armorView.size(); slot++) {
            total += CloudEnchantmentRegistry.get().getExplosionKnockbackResistance(armorView.getItem(slot));
        }

        return Math.clamp(total, 0.0f, 1.0f);
    }

    @Override
    protected float getBurningTimeReduction() {
        float total = 0;
        var armorView = getArmor();
        for (int slot = 0; slot < armorView.size(); slot++) {
            total += CloudEnchantmentRegistry.get().getBurningTimeReduction(armorView.getItem(slot));
        }

        return Math.clamp(total, 0.0f, 1.0f);
    }

    @Override
    protected void applyDamageEffects(CloudEntityDamageEvent event, float damageBeforeReductions) {
        super.applyDamageEffects(event, damageBeforeReductions);

        // Helmet wear uses the helmet damage stored on the event, while general armor wear uses
        // the damage before reductions and is skipped for armor-bypassing types.
        if (event.getDamageType().is(DamageTypeTags.DAMAGES_HELMET)) {
            hurtHelmet(event.getHelmetDamage());
        }
        if (!event.getDamageType().is(DamageTypeTags.BYPASSES_ARMOR)) {
            hurtArmor(damageBeforeReductions);
        }

        Entity attacker = event.getDamageSource().getCausingEntity();
        // Post-hurt enchantment effects need the entity that caused the damage; without one,
        // nothing further happens.
        if (attacker == null) {
            return;
        }

        for (int slot = 0; slot < getArmor().size(); slot++) {
            ItemStack original = getArmor().getItem(slot);
            if (original.isEmpty()) {
                continue;
            }

            var updated = CloudEnchantmentRegistry.get().applyPostHurtEffects(original, this, attacker);
            // The result is written back only when it differs and the slot still holds the
            // original stack, so a change made to that slot during the effect call is not
            // overwritten.
            if (!updated.equals(original) && getArmor().getItem(slot).equals(original)) {
                getArmor().setItem(slot, updated);
            }
        }
    }

    /**
     * Does nothing here; it is protected and not final, so a subclass can supply helmet wear.
     */
    protected void hurtHelmet(float damage) {
    }

    protected void hurtArmor(float damage) {
    }

    @Override
    protected @Nullable DeathProtectionUse findDeathProtection() {
        // Only the offhand item is considered for death protection; an empty offhand, or a type
        // without a death-protection component, yields null.
        var offhandItem = getOffhand().getOffhandItem();
        if (offhandItem.isEmpty()) {
            return null;
        }

        DeathProtectionComponent protection = CloudItemRegistry.get().getComponent(offhandItem.getType(), ItemBehaviors.DEATH_PROTECTION);
        if (protection == null) {
            return null;
        }

        // The callback swaps in the replacement only if the offhand still holds the stack that was
        // found, so an item placed there in the meantime is kept.
        return new DeathProtectionUse(EquipmentSlot.OFF_HAND, offhandItem, protection, replacement -> {
            if (getOffhand().getOffhandItem().equals(offhandItem)) {
                getOffhand().setOffhandItem(replacement);
            }
        });
    }
}
