/*
 * Declares the tags that damage types carry. DamageType.is looks them up with Set.contains, so a
 * tag matches when record equality on its id holds.
 */
package org.dravavex.api.entity.damage;

import lombok.experimental.UtilityClass;

/**
 * Lombok makes this class final and its constructor private, so it cannot be made or extended.
 */
@UtilityClass
public class DamageTypeTags {
    public static final DamageTypeTag ALWAYS_KILLS_ARMOR_STANDS = DamageTypeTag.of("always_kills_armor_stands");
    public static final DamageTypeTag BURN_FROM_STEPPING = DamageTypeTag.of("burn_from_stepping");
    public static final DamageTypeTag BYPASSES_ARMOR = DamageTypeTag.of("bypasses_armor");
    public static final DamageTypeTag BYPASSES_EFFECTS = DamageTypeTag.of("bypasses_effects");
    public static final DamageTypeTag BYPASSES_ENCHANTMENTS = DamageTypeTag.of("bypasses_enchantments");
    public static final DamageTypeTag BYPASSES_INVULNERABILITY = DamageTypeTag.of("bypasses_invulnerability");
    public static final DamageTypeTag DAMAGES_HELMET = DamageTypeTag.of("damages_helmet");
    public static final DamageTypeTag IS_EXPLOSION = DamageTypeTag.of("is_explosion");
    public static final DamageTypeTag IS_FALL = DamageTypeTag.of("is_fall");
    public static final DamageTypeTag IS_FIRE = DamageTypeTag.of("is_fire");
    public static final DamageTypeTag IS_PROJECTILE = DamageTypeTag.of("is_projectile");
    public static final DamageTypeTag IS_PLAYER_ATTACK = DamageTypeTag.of("is_player_attack");
}
