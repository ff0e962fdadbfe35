package org.dravavex.api.event.entity;

/**
 * Why an entity gains a potion effect.
 */
public enum PotionEffectCause {
    ATTACK,
    AREA_EFFECT_CLOUD,
    BEACON,
    COMMAND,
    CONDUIT,
    FOOD,
    POTION_DRINK,
    POTION_SPLASH,
    TOTEM,
    UNKNOWN
}
