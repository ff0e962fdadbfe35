/*
 * Builds every built-in enchantment type once, at class load, through the private type helper, and
 * exposes each as a constant plus one ordered list from values(). Each constant's arguments read
 * as: id, highest level, rarity, treasure flag, cursed flag, cost of level one, cost added per
 * further level, width of the accepted cost window, then the exclusive-set names. EnchantmentType
 * turns the three cost numbers into a window per level, and conflictsWith compares the set names,
 * so two constants naming one set can never share an item.
 */
package org.dravavex.api.enchantment;

import java.util.List;
import java.util.Set;

import org.dravavex.api.enchantment.EnchantmentType.Rarity;
import org.dravavex.api.util.Identifier;

/**
 * The built-in enchantment types, in the order of their numeric ids.
 */
public final class EnchantmentTypes {
    /**
     * Worked window: the cost of level one is 1 and each level adds 11, so level 4 accepts
     * modified costs from 1 + 3 × 11 = 34 up to 34 + 11 = 45.
     */
    public static final EnchantmentType PROTECTION = type("protection", 4, Rarity.COMMON, false, false, 1, 11, 11, "protection");
    /**
     * Shares the "protection" set with PROTECTION, BLAST_PROTECTION and PROJECTILE_PROTECTION, so
     * conflictsWith is true between any two of these four.
     */
    public static final EnchantmentType FIRE_PROTECTION = type("fire_protection", 4, Rarity.UNCOMMON, false, false, 10, 8, 8, "protection");
    /**
     * With no exclusive sets, conflictsWith is true only when the other type is this same object.
     */
    public static final EnchantmentType FEATHER_FALLING = type("feather_falling", 4, Rarity.UNCOMMON, false, false, 5, 6, 6);
    public static final EnchantmentType BLAST_PROTECTION = type("blast_protection", 4, Rarity.RARE, false, false, 5, 8, 8, "protection");
    public static final EnchantmentType PROJECTILE_PROTECTION = type("projectile_protection", 4, Rarity.UNCOMMON, false, false, 3, 6, 6, "protection");
    public static final EnchantmentType THORNS = type("thorns", 3, Rarity.VERY_RARE, false, false, 10, 20, 50);
    public static final EnchantmentType RESPIRATION = type("respiration", 3, Rarity.RARE, false, false, 10, 10, 30);
    public static final EnchantmentType DEPTH_STRIDER = type("depth_strider", 3, Rarity.RARE, false, false, 10, 10, 15, "boots_liquid");
    /**
     * A per-level cost of 0 is harmless here because the highest level is 1; its single window
     * runs from 1 to 41.
     */
    public static final EnchantmentType AQUA_AFFINITY = type("aqua_affinity", 1, Rarity.RARE, false, false, 1, 0, 40);
    public static final EnchantmentType SHARPNESS = type("sharpness", 5, Rarity.COMMON, false, false, 1, 11, 20, "damage");
    public static final EnchantmentType SMITE = type("smite", 5, Rarity.UNCOMMON, false, false, 5, 8, 20, "damage");
    public static final EnchantmentType BANE_OF_ARTHROPODS = type("bane_of_arthropods", 5, Rarity.UNCOMMON, false, false, 5, 8, 20, "damage");
    public static final EnchantmentType KNOCKBACK = type("knockback", 2, Rarity.UNCOMMON, false, false, 5, 20, 50);
    public static final EnchantmentType FIRE_ASPECT = type("fire_aspect", 2, Rarity.RARE, false, false, 10, 20, 50);
    public static final EnchantmentType LOOTING = type("looting", 3, Rarity.RARE, false, false, 15, 9, 50);
    public static final EnchantmentType EFFICIENCY = type("efficiency", 5, Rarity.COMMON, false, false, 1, 10, 50);
    public static final EnchantmentType SILK_TOUCH = type("silk_touch", 1, Rarity.VERY_RARE, false, false, 15, 0, 50, "mining_drops");
    public static final EnchantmentType UNBREAKING = type("unbreaking", 3, Rarity.UNCOMMON, false, false, 5, 8, 50);
    public static final EnchantmentType FORTUNE = type("fortune", 3, Rarity.RARE, false, false, 15, 9, 50, "mining_drops");
    public static final EnchantmentType POWER = type("power", 5, Rarity.COMMON, false, false, 1, 10, 15);
    public static final EnchantmentType PUNCH = type("punch", 2, Rarity.RARE, false, false, 12, 20, 25);
    public static final EnchantmentType FLAME = type("flame", 1, Rarity.RARE, false, false, 20, 0, 30);
    public static final EnchantmentType INFINITY = type("infinity", 1, Rarity.VERY_RARE, false, false, 20, 0, 30, "bow_ammo");
    public static final EnchantmentType LUCK_OF_THE_SEA = type("luck_of_the_sea", 3, Rarity.RARE, false, false, 15, 9, 50);
    public static final EnchantmentType LURE = type("lure", 3, Rarity.RARE, false, false, 15, 9, 50);
    /**
     * Treasure flag set; shares "boots_liquid" with DEPTH_STRIDER, so the two cannot be on one
     * item.
     */
    public static final EnchantmentType FROST_WALKER = type("frost_walker", 2, Rarity.RARE, true, false, 10, 10, 15, "boots_liquid");
    /**
     * Shares "bow_ammo" with INFINITY, so the two exclude each other.
     */
    public static final EnchantmentType MENDING = type("mending", 1, Rarity.RARE, true, false, 25, 25, 50, "bow_ammo");
    /**
     * Both treasure and cursed are true here and on VANISHING, and neither names a set, so the two
     * may sit on one item together.
     */
    public static final EnchantmentType BINDING = type("binding", 1, Rarity.VERY_RARE, true, true, 25, 0, 25);
    public static final EnchantmentType VANISHING = type("vanishing", 1, Rarity.VERY_RARE, true, true, 25, 0, 25);
    public static final EnchantmentType IMPALING = type("impaling", 5, Rarity.RARE, false, false, 1, 8, 20);
    /**
     * Belongs to two sets, so it conflicts with LOYALTY and with CHANNELING, yet LOYALTY and
     * CHANNELING share no set and do not conflict with each other.
     */
    public static final EnchantmentType RIPTIDE = type("riptide", 3, Rarity.RARE, false, false, 10, 7, 50, "riptide_loyalty", "riptide_channeling");
    public static final EnchantmentType LOYALTY = type("loyalty", 3, Rarity.UNCOMMON, false, false, 12, 7, 50, "riptide_loyalty");
    public static final EnchantmentType CHANNELING = type("channeling", 1, Rarity.VERY_RARE, false, false, 25, 0, 25, "riptide_channeling");
    public static final EnchantmentType MULTISHOT = type("multishot", 1, Rarity.RARE, false, false, 20, 0, 30, "crossbow_shots");
    public static final EnchantmentType PIERCING = type("piercing", 4, Rarity.COMMON, false, false, 1, 10, 50, "crossbow_shots");
    public static final EnchantmentType QUICK_CHARGE = type("quick_charge", 3, Rarity.UNCOMMON, false, false, 12, 20, 38);
    public static final EnchantmentType SOUL_SPEED = type("soul_speed", 3, Rarity.VERY_RARE, true, false, 10, 10, 15);
    public static final EnchantmentType SWIFT_SNEAK = type("swift_sneak", 3, Rarity.VERY_RARE, true, false, 25, 25, 50);
    public static final EnchantmentType WIND_BURST = type("wind_burst", 3, Rarity.RARE, true, false, 15, 9, 50);
    /**
     * Joins the "damage" set with SHARPNESS, SMITE, BANE_OF_ARTHROPODS and BREACH, so it excludes
     * all four.
     */
    public static final EnchantmentType DENSITY = type("density", 5, Rarity.UNCOMMON, false, false, 5, 8, 20, "damage");
    public static final EnchantmentType BREACH = type("breach", 4, Rarity.RARE, false, false, 15, 9, 50, "damage");

    /**
     * Holds only constants, so no instance is made.
     */
    private EnchantmentTypes() {
    }

    /**
     * The returned list is immutable and holds each constant declared above exactly once, in
     * declaration order, so a type's index in it matches its place in this class.
     */
    public static List<EnchantmentType> values() {
        // A new list is built on every call; callers looking up by index should keep one copy
        // rather than calling this in a loop.
        return List.of(
                PROTECTION, FIRE_PROTECTION, FEATHER_FALLING, BLAST_PROTECTION,
                PROJECTILE_PROTECTION, THORNS, RESPIRATION, DEPTH_STRIDER, AQUA_AFFINITY, SHARPNESS,
                SMITE, BANE_OF_ARTHROPODS, KNOCKBACK, FIRE_ASPECT, LOOTING, EFFICIENCY, SILK_TOUCH,
                UNBREAKING, FORTUNE, POWER, PUNCH, FLAME, INFINITY, LUCK_OF_THE_SEA, LURE,
                FROST_WALKER, MENDING, BINDING, VANISHING, IMPALING, RIPTIDE, LOYALTY, CHANNELING,
                MULTISHOT, PIERCING, QUICK_CHARGE, SOUL_SPEED, SWIFT_SNEAK, WIND_BURST, DENSITY,
                BREACH);
    }

    /**
     * The varargs tail lets a type name zero, one or more exclusive sets; zero gives an empty set,
     * so the type conflicts only with itself.
     */
    private static EnchantmentType type(String id, int maxLevel, Rarity rarity, boolean treasure, boolean cursed,
                                        int minCost, int costPerLevel, int costRange, String... exclusiveSets) {
        // Set.of rejects a repeated set name within one call by throwing, which would fail the
        // whole class at load; the resulting set is immutable, as conflictsWith expects.
        return new EnchantmentType(Identifier.parse(id), maxLevel, rarity, treasure, cursed,
                new EnchantmentType.Cost(minCost, costPerLevel), costRange, Set.of(exclusiveSets));
    }
}
