/*
 * Built-in status effect kinds, each an EffectType of a parsed id, a colour and an instant flag.
 * values() returns all 36 constants in declaration order as an unmodifiable list, and the class
 * comment ties that order to the numeric ids, so a new effect goes into both the fields and
 * values() at the matching position. PotionTypes builds its potion effects from these constants,
 * so renaming or removing one changes the potions too.
 */
package org.dravavex.api.potion;

import java.util.List;

import org.dravavex.api.util.Identifier;

/**
 * The built-in status effects, in the order of their numeric ids (1 for SPEED).
 */
public final class EffectTypes {
    /**
     * Colours are written as six hex digits, so the top byte of each int is zero.
     */
    public static final EffectType SPEED = new EffectType(Identifier.parse("speed"), 0x33EBFF, false);
    public static final EffectType SLOWNESS = new EffectType(Identifier.parse("slowness"), 0x8BAFE0, false);
    public static final EffectType HASTE = new EffectType(Identifier.parse("haste"), 0xD9C043, false);
    public static final EffectType MINING_FATIGUE = new EffectType(Identifier.parse("mining_fatigue"), 0x4A4217, false);
    public static final EffectType STRENGTH = new EffectType(Identifier.parse("strength"), 0xFFC700, false);
    /**
     * Only three constants set instant to true: INSTANT_HEALTH, INSTANT_DAMAGE and SATURATION.
     */
    public static final EffectType INSTANT_HEALTH = new EffectType(Identifier.parse("instant_health"), 0xF82423, true);
    /**
     * Instant effects act once, so potions built on them, such as HARMING, use a duration of 1
     * tick.
     */
    public static final EffectType INSTANT_DAMAGE = new EffectType(Identifier.parse("instant_damage"), 0xA9656A, true);
    public static final EffectType JUMP_BOOST = new EffectType(Identifier.parse("jump_boost"), 0xFDFF84, false);
    public static final EffectType NAUSEA = new EffectType(Identifier.parse("nausea"), 0x551D4A, false);
    public static final EffectType REGENERATION = new EffectType(Identifier.parse("regeneration"), 0xCD5CAB, false);
    public static final EffectType RESISTANCE = new EffectType(Identifier.parse("resistance"), 0x9146F0, false);
    public static final EffectType FIRE_RESISTANCE = new EffectType(Identifier.parse("fire_resistance"), 0xFF9900, false);
    public static final EffectType WATER_BREATHING = new EffectType(Identifier.parse("water_breathing"), 0x98DAC0, false);
    public static final EffectType INVISIBILITY = new EffectType(Identifier.parse("invisibility"), 0xF6F6F6, false);
    public static final EffectType BLINDNESS = new EffectType(Identifier.parse("blindness"), 0x1F1F23, false);
    public static final EffectType NIGHT_VISION = new EffectType(Identifier.parse("night_vision"), 0xC2FF66, false);
    public static final EffectType HUNGER = new EffectType(Identifier.parse("hunger"), 0x587653, false);
    public static final EffectType WEAKNESS = new EffectType(Identifier.parse("weakness"), 0x484D48, false);
    public static final EffectType POISON = new EffectType(Identifier.parse("poison"), 0x87A363, false);
    public static final EffectType WITHER = new EffectType(Identifier.parse("wither"), 0x736156, false);
    public static final EffectType HEALTH_BOOST = new EffectType(Identifier.parse("health_boost"), 0xF87D23, false);
    public static final EffectType ABSORPTION = new EffectType(Identifier.parse("absorption"), 0x2552A5, false);
    /**
     * SATURATION shares its colour 0xF82423 with INSTANT_HEALTH, so colour alone does not tell
     * effects apart; EffectType, as a Lombok value class, compares the id as well in equals.
     */
    public static final EffectType SATURATION = new EffectType(Identifier.parse("saturation"), 0xF82423, true);
    public static final EffectType LEVITATION = new EffectType(Identifier.parse("levitation"), 0xCEFFFF, false);
    public static final EffectType FATAL_POISON = new EffectType(Identifier.parse("fatal_poison"), 0x4E9331, false);
    public static final EffectType CONDUIT_POWER = new EffectType(Identifier.parse("conduit_power"), 0x1DC2D1, false);
    public static final EffectType SLOW_FALLING = new EffectType(Identifier.parse("slow_falling"), 0xF3CFB9, false);
    public static final EffectType BAD_OMEN = new EffectType(Identifier.parse("bad_omen"), 0x0B6138, false);
    public static final EffectType VILLAGE_HERO = new EffectType(Identifier.parse("village_hero"), 0x44FF44, false);
    public static final EffectType DARKNESS = new EffectType(Identifier.parse("darkness"), 0x292721, false);
    public static final EffectType TRIAL_OMEN = new EffectType(Identifier.parse("trial_omen"), 0x16A6A6, false);
    public static final EffectType WIND_CHARGED = new EffectType(Identifier.parse("wind_charged"), 0xBDC9FF, false);
    public static final EffectType WEAVING = new EffectType(Identifier.parse("weaving"), 0x78695A, false);
    public static final EffectType OOZING = new EffectType(Identifier.parse("oozing"), 0x99FFA3, false);
    public static final EffectType INFESTED = new EffectType(Identifier.parse("infested"), 0x8C9B8C, false);
    public static final EffectType RAID_OMEN = new EffectType(Identifier.parse("raid_omen"), 0xDE4058, false);

    /**
     * Private constructor: only constants live here.
     */
    private EffectTypes() {
    }

    /**
     * Returns the constants in declared order, SPEED first at index 0 for id 1 and RAID_OMEN last
     * at index 35.
     */
    public static List<EffectType> values() {
        // List.of gives an unmodifiable list, so callers cannot add to or reorder it; changes
        // belong in this class, keeping this list and the fields above in step.
        return List.of(
                SPEED, SLOWNESS, HASTE, MINING_FATIGUE, STRENGTH, INSTANT_HEALTH, INSTANT_DAMAGE,
                JUMP_BOOST, NAUSEA, REGENERATION, RESISTANCE, FIRE_RESISTANCE, WATER_BREATHING,
                INVISIBILITY, BLINDNESS, NIGHT_VISION, HUNGER, WEAKNESS, POISON, WITHER,
                HEALTH_BOOST, ABSORPTION, SATURATION, LEVITATION, FATAL_POISON, CONDUIT_POWER,
                SLOW_FALLING, BAD_OMEN, VILLAGE_HERO, DARKNESS, TRIAL_OMEN, WIND_CHARGED, WEAVING,
                OOZING, INFESTED, RAID_OMEN);
    }
}
