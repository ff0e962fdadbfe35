/*
 * Every enchantment type starts with a no-op behaviour, and the constructor replaces a few of
 * them. The item kinds each type is for are item-name endings, merged with OR across every call
 * that lists the type. Combat and armour code passes in an item: the methods read its ENCHANTMENTS
 * component, an empty map when it has none, then either run each enchantment's behaviour in turn
 * or add up levels. canEnchant combines the item type's CAN_ENCHANT_WITH handler, which by default
 * asks isApplicable, with a conflict check. The item registry reads unbreaking levels through
 * levelOf.
 */
package org.dravavex.server.registry;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypeTags;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.registry.EnchantmentRegistry;
import org.dravavex.api.util.Identifier;
import org.dravavex.server.enchantment.behavior.EnchantmentBehavior;
import org.dravavex.server.enchantment.behavior.EnchantmentBreach;
import org.dravavex.server.enchantment.behavior.EnchantmentFrostWalker;
import org.dravavex.server.enchantment.behavior.NoopEnchantmentBehavior;
import org.dravavex.server.enchantment.behavior.damage.AttackPotionEffect;
import org.dravavex.server.enchantment.behavior.damage.TargetDamageBonus;
import org.dravavex.server.entity.CloudEntity;

/**
 * The enchantment types, each with its behaviour and the kinds of item it can be put on, and the
 * effects of the enchantments an item carries. An enchantment's serialized id is its place among
 * {@link EnchantmentTypes#values()}.
 */
public final class CloudEnchantmentRegistry implements EnchantmentRegistry {

    /**
     * Item-name endings and entity names compared as plain strings: isApplicable matches the part
     * after the last underscore, and isOf matches the name part of an entity id.
     */
    private static final Set<String> ARMOR = Set.of("helmet", "chestplate", "leggings", "boots");
    private static final Set<String> DIGGERS = Set.of("pickaxe", "shovel", "axe", "hoe");
    private static final Set<String> ARTHROPODS = Set.of("spider", "cave_spider", "silverfish", "endermite", "bee");
    private static final Set<String> UNDEAD = Set.of("zombie", "husk", "drowned", "zombie_villager", "zombie_pigman",
            "skeleton", "stray", "wither_skeleton", "bogged", "wither", "phantom", "zoglin", "skeleton_horse", "zombie_horse");
    private static final Set<String> AQUATIC = Set.of("cod", "salmon", "pufferfish", "tropicalfish", "dolphin", "squid",
            "glow_squid", "turtle", "guardian", "elder_guardian", "drowned", "axolotl", "tadpole");

    private static final CloudEnchantmentRegistry INSTANCE = new CloudEnchantmentRegistry();

    /**
     * The order of this list fixes serialized ids, so reordering EnchantmentTypes.values() changes
     * what stored ids mean.
     */
    private final List<EnchantmentType> types = EnchantmentTypes.values();
    /**
     * Keyed by identity; the constructor fills an entry for every type, so getBehavior never
     * returns null for a type of values().
     */
    private final Map<EnchantmentType, EnchantmentBehavior> behaviors = new IdentityHashMap<>();
    private final Map<EnchantmentType, Predicate<String>> targets = new IdentityHashMap<>();

    private CloudEnchantmentRegistry() {
        // Must run before the specific puts below, which overwrite these no-op entries.
        this.types.forEach(type -> this.behaviors.put(type, NoopEnchantmentBehavior.INSTANCE));
        this.behaviors.put(EnchantmentTypes.FROST_WALKER, new EnchantmentFrostWalker());
        this.behaviors.put(EnchantmentTypes.BREACH, new EnchantmentBreach());
        this.behaviors.put(EnchantmentTypes.SHARPNESS, new TargetDamageBonus(target -> true, 1.25f));
        this.behaviors.put(EnchantmentTypes.SMITE, new TargetDamageBonus(target -> isOf(target, UNDEAD), 2.5f));
        this.behaviors.put(EnchantmentTypes.IMPALING, new TargetDamageBonus(target -> isOf(target, AQUATIC), 2.5f));
        // One slowness applier, shared by the bane of arthropods behaviour below.
        var slowness = new AttackPotionEffect(EffectTypes.SLOWNESS, 3, 20, 10, PotionEffectCause.ATTACK);
        // Anonymous subclass: the damage bonus comes from TargetDamageBonus, and the override adds
        // slowness after the attack, only against the names in ARTHROPODS, using the random of the
        // target's level.
        this.behaviors.put(EnchantmentTypes.BANE_OF_ARTHROPODS, new TargetDamageBonus(target -> isOf(target, ARTHROPODS), 2.5f) {
            @Override
            public void onPostAttack(Enchantment enchantment, Entity attacker, CloudEntity target) {
                if (isOf(target, ARTHROPODS)) {
                    slowness.apply(target, attacker, enchantment.level(), target.getLevel().getRandom());
                }
            }
        });

        // "damageable" is a marker rather than an item ending; isApplicable tests it separately
        // against the item type's DAMAGEABLE behaviour.
        Set<String> damageable = Set.of("damageable");
        // A type listed in more than one call gets the OR of all its sets. A type never listed has
        // no predicate, and isApplicable returns false for it on every item.
        target(ARMOR, EnchantmentTypes.PROTECTION, EnchantmentTypes.FIRE_PROTECTION, EnchantmentTypes.BLAST_PROTECTION,
                EnchantmentTypes.PROJECTILE_PROTECTION, EnchantmentTypes.THORNS);
        target(Set.of("boots"), EnchantmentTypes.FEATHER_FALLING, EnchantmentTypes.DEPTH_STRIDER,
                EnchantmentTypes.FROST_WALKER, EnchantmentTypes.SOUL_SPEED);
        target(Set.of("helmet"), EnchantmentTypes.RESPIRATION, EnchantmentTypes.AQUA_AFFINITY);
        target(Set.of("leggings"), EnchantmentTypes.SWIFT_SNEAK);
        target(Set.of("sword", "axe", "mace"), EnchantmentTypes.SMITE, EnchantmentTypes.BANE_OF_ARTHROPODS);
        target(Set.of("sword", "axe"), EnchantmentTypes.SHARPNESS);
        target(Set.of("sword", "mace"), EnchantmentTypes.FIRE_ASPECT);
        target(Set.of("sword"), EnchantmentTypes.KNOCKBACK, EnchantmentTypes.LOOTING);
        target(Set.of("pickaxe", "shovel", "axe", "hoe", "shears"), EnchantmentTypes.EFFICIENCY);
        target(DIGGERS, EnchantmentTypes.SILK_TOUCH, EnchantmentTypes.FORTUNE);
        target(damageable, EnchantmentTypes.UNBREAKING, EnchantmentTypes.MENDING, EnchantmentTypes.VANISHING);
        target(Set.of("helmet", "chestplate", "leggings", "boots", "elytra"), EnchantmentTypes.BINDING);
        target(Set.of("bow"), EnchantmentTypes.POWER, EnchantmentTypes.PUNCH, EnchantmentTypes.FLAME, EnchantmentTypes.INFINITY);
        target(Set.of("fishing_rod"), EnchantmentTypes.LUCK_OF_THE_SEA, EnchantmentTypes.LURE);
        target(Set.of("trident"), EnchantmentTypes.IMPALING, EnchantmentTypes.RIPTIDE, EnchantmentTypes.LOYALTY,
                EnchantmentTypes.CHANNELING);
        target(Set.of("crossbow"), EnchantmentTypes.MULTISHOT, EnchantmentTypes.PIERCING, EnchantmentTypes.QUICK_CHARGE);
        target(Set.of("mace"), EnchantmentTypes.WIND_BURST, EnchantmentTypes.DENSITY, EnchantmentTypes.BREACH);
    }

    public static CloudEnchantmentRegistry get() {
        return INSTANCE;
    }

    @Override
    public Collection<EnchantmentType> values() {
        return this.types;
    }

    /**
     * List.indexOf gives -1 for a type that is not in the list.
     */
    public int getSerializedId(EnchantmentType type) {
        return this.types.indexOf(type);
    }

    /**
     * Ids outside 0 to size minus one give null rather than an exception; for example, -1 and size
     * both give null.
     */
    public @Nullable EnchantmentType getType(int serializedId) {
        return serializedId >= 0 && serializedId < this.types.size() ? this.types.get(serializedId) : null;
    }

    @Override
    public @Nullable EnchantmentType getType(Identifier id) {
        // Linear scan; the first type whose identifier equals id wins.
        return this.types.stream().filter(type -> type.identifier().equals(id)).findFirst().orElse(null);
    }

    /**
     * Null only for a type outside values(), since the constructor gives every listed type a
     * behaviour.
     */
    public EnchantmentBehavior getBehavior(EnchantmentType type) {
        return this.behaviors.get(type);
    }

    /**
     * A new value on every call, with the level unchecked.
     */
    public Enchantment getEnchantment(EnchantmentType type, int level) {
        return new Enchantment(type, level);
    }

    /**
     * Whether items of the type are of a kind the enchantment is made for.
     */
    public boolean isApplicable(EnchantmentType enchantment, ItemType type) {
        Predicate<String> target = this.targets.get(enchantment);
        if (target == null) {
            return false;
        }
        String name = type.getId().getName();
        // Kind is the id's name after its last underscore: "diamond_pickaxe" gives "pickaxe", and
        // "bow" (no underscore, index -1, substring from 0) gives "bow". "fishing_rod" and
        // "carrot_on_a_stick" are kept whole, because their endings would be "rod" and "stick".
        String kind = name.equals("fishing_rod") || name.equals("carrot_on_a_stick") ? name : name.substring(name.lastIndexOf('_') + 1);
        // Read as kind match OR (the predicate accepts "damageable" AND the type is damageable).
        // requireComponent cannot fail here because the item registry has a DAMAGEABLE default for
        // every type.
        return target.test(kind) || target.test("damageable")
                && CloudItemRegistry.get().requireComponent(type, ItemBehaviors.DAMAGEABLE).get();
    }

    /**
     * Whether the enchantment can be put on the item beside the enchantments it carries.
     */
    public boolean canEnchant(Enchantment enchantment, ItemStack item) {
        // Both checks must pass. First the item type's own handler, then every enchantment already
        // on the item must either be the same type or not conflict, so applying a type the item
        // already has is not blocked here.
        return CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.CAN_ENCHANT_WITH).execute(item, enchantment.type())
                && enchantments(item).keySet().stream()
                .allMatch(other -> other == enchantment.type() || !other.conflictsWith(enchantment.type()));
    }

    public boolean grantsDamageImmunity(ItemStack item, EquipmentSlot slot, DamageSource source) {
        // One enchantment granting immunity is enough; an item with no enchantments gives false.
        return enchantments(item).values().stream()
                .anyMatch(enchantment -> getBehavior(enchantment.type()).grantsDamageImmunity(enchantment, slot, source));
    }

    public float modifyArmorEffectiveness(ItemStack weapon, float effectiveness) {
        // Each behaviour receives the value the previous one returned, in the map's iteration
        // order; with no enchantments the input comes back unchanged.
        for (Enchantment enchantment : enchantments(weapon).values()) {
            effectiveness = getBehavior(enchantment.type()).modifyArmorEffectiveness(enchantment, effectiveness);
        }
        return effectiveness;
    }

    public float modifyDamage(ItemStack weapon, Entity target, float damage) {
        for (Enchantment enchantment : enchantments(weapon).values()) {
            // Chained like armour effectiveness, so an enchantment that adds and one that
            // multiplies give different results depending on iteration order.
            damage = getBehavior(enchantment.type()).modifyDamage(enchantment, target, damage);
        }
        return damage;
    }

    public void applyPostAttackEffects(ItemStack weapon, Entity attacker, CloudEntity target) {
        // Runs every enchantment's hook; types left with the no-op behaviour contribute nothing.
        enchantments(weapon).values().forEach(enchantment -> getBehavior(enchantment.type()).onPostAttack(enchantment, attacker, target));
    }

    public void applyLocationEffects(ItemStack item, Entity wearer, EquipmentSlot slot) {
        enchantments(item).values().forEach(enchantment -> getBehavior(enchantment.type()).onLocationChanged(enchantment, wearer, slot));
    }

    /**
     * The protection points the item's enchantments give against the damage: protection counts
     * one a level against most damage, the special protections two a level (feather falling three)
     * against their own kind.
     */
    public float getDamageProtection(ItemStack item, DamageSource source) {
        var type = source.getDamageType();
        // Damage tagged as bypassing invulnerability ignores all enchantment protection, even
        // plain protection.
        if (type.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return 0;
        }
        float protection = 0;
        // Example: Protection IV with Fire Protection III against fire damage gives 4 + 2×3 = 10.
        // Feather Falling IV against fall damage gives 3×4 = 12. The points are for this one item;
        // adding them up over several pieces is left to the caller.
        for (Enchantment enchantment : enchantments(item).values()) {
            EnchantmentType kind = enchantment.type();
            int level = enchantment.level();
            if (kind == EnchantmentTypes.PROTECTION) {
                protection += level;
            } else if (kind == EnchantmentTypes.FIRE_PROTECTION && type.is(DamageTypeTags.IS_FIRE)
                    || kind == EnchantmentTypes.BLAST_PROTECTION && type.is(DamageTypeTags.IS_EXPLOSION)
                    || kind == EnchantmentTypes.PROJECTILE_PROTECTION && type.is(DamageTypeTags.IS_PROJECTILE)) {
                protection += 2 * level;
            } else if (kind == EnchantmentTypes.FEATHER_FALLING && type.is(DamageTypeTags.IS_FALL)) {
                protection += 3 * level;
            }
        }
        return protection;
    }

    /**
     * Blast protection takes 15 % a level off the push of an explosion.
     */
    public float getExplosionKnockbackResistance(ItemStack item) {
        // Level 4 gives 0.6; nothing here caps the value, so a level above 6 gives more than 1.
        return levelOf(item, EnchantmentTypes.BLAST_PROTECTION) * 0.15f;
    }

    /**
     * Fire protection takes 15 % a level off the time the wearer burns.
     */
    public float getBurningTimeReduction(ItemStack item) {
        return levelOf(item, EnchantmentTypes.FIRE_PROTECTION) * 0.15f;
    }

    /**
     * Thorns hurts the attacker with a chance of 15 % a level, for 1 to 4 points, and wears the item
     * by 2 instead of 1. The item as it stays after that.
     */
    public ItemStack applyPostHurtEffects(ItemStack item, Entity wearer, Entity attacker) {
        // A wearer without thorns gets the item back unchanged before any random number is drawn.
        int level = levelOf(item, EnchantmentTypes.THORNS);
        var random = wearer.getLevel().getRandom();
        // nextFloat is below 1, so at level 3 the chance is 0.45, and from level 7 on (1.05)
        // thorns always fires.
        if (level <= 0 || random.nextFloat() >= 0.15f * level) {
            return item;
        }
        // 1 plus nextInt(4) gives 1 to 4 points, with the wearer as the causing entity.
        CloudEntity.applyDamage(attacker, 1 + random.nextInt(4), DamageSource.builder(DamageTypes.THORNS)
                .causingEntity(wearer).build());
        // Passes no player to the type's ON_DAMAGE handler. The default handler wears the item
        // through the item registry and may return the empty stack, so callers must use the
        // returned stack.
        return CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.ON_DAMAGE).execute(item, 2, null);
    }

    private void target(Set<String> kinds, EnchantmentType... enchantments) {
        for (EnchantmentType enchantment : enchantments) {
            // Predicate::or keeps earlier sets; for example, EFFICIENCY accepts "shears" from its
            // own set only.
            this.targets.merge(enchantment, kinds::contains, Predicate::or);
        }
    }

    /**
     * Package-private so the item registry can read unbreaking; gives 0 when the type is absent.
     */
    static int levelOf(ItemStack item, EnchantmentType type) {
        Enchantment enchantment = enchantments(item).get(type);
        return enchantment == null ? 0 : enchantment.level();
    }

    private static Map<EnchantmentType, Enchantment> enchantments(ItemStack item) {
        // A missing ENCHANTMENTS component reads as an empty immutable map, so every caller treats
        // an unenchanted item like one with no entries.
        return item.getOrDefault(ItemDataComponents.ENCHANTMENTS, Map.of());
    }

    private static boolean isOf(Entity entity, Set<String> names) {
        // Compares only the name part of the entity type's id, so the namespace plays no part.
        return names.contains(entity.getType().getId().getName());
    }
}
