/*
 * Built-in potion kinds, each made by type(), which parses the id and wraps the given effects in
 * an unmodifiable list, empty for the five effectless bases WATER, MUNDANE, LONG_MUNDANE, THICK
 * and AWKWARD. The effects read EffectTypes constants, so that class is initialized first.
 * values() lists all 47 constants in declaration order, and the class comment ties that order to
 * the numeric ids, so a new potion goes into both places at the same position. Durations are in
 * ticks, and amplifier 0 is level I.
 */
package org.dravavex.api.potion;

import java.util.List;

import org.dravavex.api.util.Identifier;

/**
 * The built-in potions, in the order of their numeric ids (0 for WATER).
 */
public final class PotionTypes {
    public static final PotionType WATER = type("water");
    public static final PotionType MUNDANE = type("mundane");
    public static final PotionType LONG_MUNDANE = type("long_mundane");
    public static final PotionType THICK = type("thick");
    public static final PotionType AWKWARD = type("awkward");
    /**
     * Every effect here uses the three-argument PotionEffect constructor, so it is not ambient and
     * is visible.
     */
    public static final PotionType NIGHT_VISION = type("night_vision", new PotionEffect(EffectTypes.NIGHT_VISION, 3600, 0));
    /**
     * Long variants last 8/3 as long as the plain one: 3600 becomes 9600 here, 1800 becomes 4800
     * for slowness, weakness and slow falling, and 900 becomes 2400 for poison and regeneration.
     */
    public static final PotionType LONG_NIGHT_VISION = type("long_night_vision", new PotionEffect(EffectTypes.NIGHT_VISION, 9600, 0));
    public static final PotionType INVISIBILITY = type("invisibility", new PotionEffect(EffectTypes.INVISIBILITY, 3600, 0));
    public static final PotionType LONG_INVISIBILITY = type("long_invisibility", new PotionEffect(EffectTypes.INVISIBILITY, 9600, 0));
    public static final PotionType LEAPING = type("leaping", new PotionEffect(EffectTypes.JUMP_BOOST, 3600, 0));
    public static final PotionType LONG_LEAPING = type("long_leaping", new PotionEffect(EffectTypes.JUMP_BOOST, 9600, 0));
    /**
     * Strong variants trade duration for level: 1800 ticks, half of 3600, at amplifier 1, which is
     * level II.
     */
    public static final PotionType STRONG_LEAPING = type("strong_leaping", new PotionEffect(EffectTypes.JUMP_BOOST, 1800, 1));
    public static final PotionType FIRE_RESISTANCE = type("fire_resistance", new PotionEffect(EffectTypes.FIRE_RESISTANCE, 3600, 0));
    public static final PotionType LONG_FIRE_RESISTANCE = type("long_fire_resistance", new PotionEffect(EffectTypes.FIRE_RESISTANCE, 9600, 0));
    public static final PotionType SWIFTNESS = type("swiftness", new PotionEffect(EffectTypes.SPEED, 3600, 0));
    public static final PotionType LONG_SWIFTNESS = type("long_swiftness", new PotionEffect(EffectTypes.SPEED, 9600, 0));
    public static final PotionType STRONG_SWIFTNESS = type("strong_swiftness", new PotionEffect(EffectTypes.SPEED, 1800, 1));
    public static final PotionType SLOWNESS = type("slowness", new PotionEffect(EffectTypes.SLOWNESS, 1800, 0));
    public static final PotionType LONG_SLOWNESS = type("long_slowness", new PotionEffect(EffectTypes.SLOWNESS, 4800, 0));
    public static final PotionType WATER_BREATHING = type("water_breathing", new PotionEffect(EffectTypes.WATER_BREATHING, 3600, 0));
    public static final PotionType LONG_WATER_BREATHING = type("long_water_breathing", new PotionEffect(EffectTypes.WATER_BREATHING, 9600, 0));
    /**
     * Healing and harming use instant effects, so their duration is 1 tick and only the amplifier
     * sets the strength; the strong forms use amplifier 1.
     */
    public static final PotionType HEALING = type("healing", new PotionEffect(EffectTypes.INSTANT_HEALTH, 1, 0));
    public static final PotionType STRONG_HEALING = type("strong_healing", new PotionEffect(EffectTypes.INSTANT_HEALTH, 1, 1));
    public static final PotionType HARMING = type("harming", new PotionEffect(EffectTypes.INSTANT_DAMAGE, 1, 0));
    public static final PotionType STRONG_HARMING = type("strong_harming", new PotionEffect(EffectTypes.INSTANT_DAMAGE, 1, 1));
    public static final PotionType POISON = type("poison", new PotionEffect(EffectTypes.POISON, 900, 0));
    public static final PotionType LONG_POISON = type("long_poison", new PotionEffect(EffectTypes.POISON, 2400, 0));
    /**
     * Strong poison and strong regeneration have their own durations, 432 and 440, rather than
     * half of 900.
     */
    public static final PotionType STRONG_POISON = type("strong_poison", new PotionEffect(EffectTypes.POISON, 432, 1));
    public static final PotionType REGENERATION = type("regeneration", new PotionEffect(EffectTypes.REGENERATION, 900, 0));
    public static final PotionType LONG_REGENERATION = type("long_regeneration", new PotionEffect(EffectTypes.REGENERATION, 2400, 0));
    public static final PotionType STRONG_REGENERATION = type("strong_regeneration", new PotionEffect(EffectTypes.REGENERATION, 440, 1));
    public static final PotionType STRENGTH = type("strength", new PotionEffect(EffectTypes.STRENGTH, 3600, 0));
    public static final PotionType LONG_STRENGTH = type("long_strength", new PotionEffect(EffectTypes.STRENGTH, 9600, 0));
    public static final PotionType STRONG_STRENGTH = type("strong_strength", new PotionEffect(EffectTypes.STRENGTH, 1800, 1));
    public static final PotionType WEAKNESS = type("weakness", new PotionEffect(EffectTypes.WEAKNESS, 1800, 0));
    public static final PotionType LONG_WEAKNESS = type("long_weakness", new PotionEffect(EffectTypes.WEAKNESS, 4800, 0));
    public static final PotionType DECAY = type("decay", new PotionEffect(EffectTypes.WITHER, 800, 0));
    /**
     * Turtle master gives two effects at once: slowness at amplifier 3, level IV, and resistance
     * at amplifier 2, level III, both for 400 ticks.
     */
    public static final PotionType TURTLE_MASTER = type("turtle_master", new PotionEffect(EffectTypes.SLOWNESS, 400, 3), new PotionEffect(EffectTypes.RESISTANCE, 400, 2));
    /**
     * The long form doubles the 400 ticks to 800 instead of following the 8/3 ratio of the other
     * long variants.
     */
    public static final PotionType LONG_TURTLE_MASTER = type("long_turtle_master", new PotionEffect(EffectTypes.SLOWNESS, 800, 3), new PotionEffect(EffectTypes.RESISTANCE, 800, 2));
    /**
     * Strong turtle master keeps 400 ticks and raises the levels: slowness to amplifier 5, level
     * VI, and resistance to amplifier 3, level IV.
     */
    public static final PotionType STRONG_TURTLE_MASTER = type("strong_turtle_master", new PotionEffect(EffectTypes.SLOWNESS, 400, 5), new PotionEffect(EffectTypes.RESISTANCE, 400, 3));
    public static final PotionType SLOW_FALLING = type("slow_falling", new PotionEffect(EffectTypes.SLOW_FALLING, 1800, 0));
    public static final PotionType LONG_SLOW_FALLING = type("long_slow_falling", new PotionEffect(EffectTypes.SLOW_FALLING, 4800, 0));
    /**
     * Strong slowness matches the slowness part of TURTLE_MASTER, 400 ticks at amplifier 3, and
     * sits after the slow falling pair to keep id order.
     */
    public static final PotionType STRONG_SLOWNESS = type("strong_slowness", new PotionEffect(EffectTypes.SLOWNESS, 400, 3));
    public static final PotionType WIND_CHARGED = type("wind_charged", new PotionEffect(EffectTypes.WIND_CHARGED, 3600, 0));
    public static final PotionType WEAVING = type("weaving", new PotionEffect(EffectTypes.WEAVING, 3600, 0));
    public static final PotionType OOZING = type("oozing", new PotionEffect(EffectTypes.OOZING, 3600, 0));
    public static final PotionType INFESTED = type("infested", new PotionEffect(EffectTypes.INFESTED, 3600, 0));

    /**
     * Private constructor: only constants and the helper live here.
     */
    private PotionTypes() {
    }

    public static List<PotionType> values() {
        // Lists the 47 constants in declaration order, WATER first at index 0 for id 0; keep this
        // list and the fields above in step.
        return List.of(
                WATER, MUNDANE, LONG_MUNDANE, THICK, AWKWARD, NIGHT_VISION, LONG_NIGHT_VISION,
                INVISIBILITY, LONG_INVISIBILITY, LEAPING, LONG_LEAPING, STRONG_LEAPING,
                FIRE_RESISTANCE, LONG_FIRE_RESISTANCE, SWIFTNESS, LONG_SWIFTNESS, STRONG_SWIFTNESS,
                SLOWNESS, LONG_SLOWNESS, WATER_BREATHING, LONG_WATER_BREATHING, HEALING,
                STRONG_HEALING, HARMING, STRONG_HARMING, POISON, LONG_POISON, STRONG_POISON,
                REGENERATION, LONG_REGENERATION, STRONG_REGENERATION, STRENGTH, LONG_STRENGTH,
                STRONG_STRENGTH, WEAKNESS, LONG_WEAKNESS, DECAY, TURTLE_MASTER, LONG_TURTLE_MASTER,
                STRONG_TURTLE_MASTER, SLOW_FALLING, LONG_SLOW_FALLING, STRONG_SLOWNESS,
                WIND_CHARGED, WEAVING, OOZING, INFESTED);
    }

    /**
     * Varargs helper: calling it with no effects gives an empty list, and List.of throws a
     * NullPointerException on any null element.
     */
    private static PotionType type(String id, PotionEffect... effects) {
        return new PotionType(Identifier.parse(id), List.of(effects));
    }
}
