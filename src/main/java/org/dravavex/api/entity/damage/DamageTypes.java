/*
 * Declares each built-in damage type once, with the tags the damage rules read through
 * DamageType.is, and lists all 26 in values(). A type with no tags gets an empty set, so is()
 * returns false for every tag. Set.of makes each tag set immutable, and a tag repeated in one call
 * would throw while the class loads.
 */
package org.dravavex.api.entity.damage;

import java.util.List;
import java.util.Set;

import org.dravavex.api.util.Identifier;

import static org.dravavex.api.entity.damage.DamageTypeTags.*;

/**
 * The built-in kinds of damage.
 */
public final class DamageTypes {
    public static final DamageType GENERIC = type("generic");
    public static final DamageType MOB_ATTACK = type("mob_attack");
    public static final DamageType MOB_ATTACK_NO_AGGRO = type("mob_attack_no_aggro");
    public static final DamageType PLAYER_ATTACK = type("player_attack", IS_PLAYER_ATTACK);
    public static final DamageType ARROW = type("arrow", IS_PROJECTILE);
    public static final DamageType MOB_PROJECTILE = type("mob_projectile", IS_PROJECTILE);
    public static final DamageType FIREBALL = type("fireball", IS_FIRE, IS_PROJECTILE);
    public static final DamageType WITHER_SKULL = type("wither_skull", IS_PROJECTILE);
    /**
     * Bypasses armor but carries no IS_FIRE, unlike IN_FIRE and ON_FIRE, so fire rules leave falls
     * alone.
     */
    public static final DamageType FALL = type("fall", IS_FALL, BYPASSES_ARMOR);
    public static final DamageType FALLING_BLOCK = type("falling_block", DAMAGES_HELMET);
    public static final DamageType IN_FIRE = type("in_fire", IS_FIRE, BYPASSES_ARMOR);
    public static final DamageType ON_FIRE = type("on_fire", IS_FIRE, BYPASSES_ARMOR);
    public static final DamageType LAVA = type("lava", IS_FIRE);
    public static final DamageType HOT_FLOOR = type("hot_floor", IS_FIRE, BURN_FROM_STEPPING);
    public static final DamageType CAMPFIRE = type("campfire", IS_FIRE, BURN_FROM_STEPPING);
    public static final DamageType LIGHTNING_BOLT = type("lightning_bolt", IS_FIRE);
    public static final DamageType EXPLOSION = type("explosion", IS_EXPLOSION, ALWAYS_KILLS_ARMOR_STANDS);
    public static final DamageType CACTUS = type("cactus");
    public static final DamageType SWEET_BERRY_BUSH = type("sweet_berry_bush");
    public static final DamageType DROWN = type("drown", BYPASSES_ARMOR);
    public static final DamageType DRY_OUT = type("dry_out");
    /**
     * Carries three bypass tags, but not BYPASSES_INVULNERABILITY, so an invulnerable entity still
     * resists starving.
     */
    public static final DamageType STARVE = type("starve", BYPASSES_ARMOR, BYPASSES_EFFECTS, BYPASSES_ENCHANTMENTS);
    public static final DamageType MAGIC = type("magic", BYPASSES_ARMOR);
    public static final DamageType WITHER = type("wither", BYPASSES_ARMOR);
    public static final DamageType THORNS = type("thorns");
    /**
     * With five tags, the most of any type here, it is the only type carrying
     * BYPASSES_INVULNERABILITY; it shares ALWAYS_KILLS_ARMOR_STANDS with EXPLOSION.
     */
    public static final DamageType OUT_OF_WORLD = type("out_of_world", BYPASSES_ARMOR, BYPASSES_EFFECTS,
            BYPASSES_ENCHANTMENTS, BYPASSES_INVULNERABILITY, ALWAYS_KILLS_ARMOR_STANDS);

    private DamageTypes() {
    }

    /**
     * Returns a new immutable list of all 26 types, in declaration order.
     */
    public static List<DamageType> values() {
        return List.of(GENERIC, MOB_ATTACK, MOB_ATTACK_NO_AGGRO, PLAYER_ATTACK, ARROW, MOB_PROJECTILE, FIREBALL,
                WITHER_SKULL, FALL, FALLING_BLOCK, IN_FIRE, ON_FIRE, LAVA, HOT_FLOOR, CAMPFIRE, LIGHTNING_BOLT,
                EXPLOSION, CACTUS, SWEET_BERRY_BUSH, DROWN, DRY_OUT, STARVE, MAGIC, WITHER, THORNS, OUT_OF_WORLD);
    }

    private static DamageType type(String id, DamageTypeTag... tags) {
        return new DamageType(Identifier.parse(id), Set.of(tags));
    }
}
