/*
 * Declares each built-in entity type once as a constant, pairing the id string with the entity
 * interface that fixes the type parameter, and gathers them in values(). EntityType keeps only the
 * id and overrides no equals, so two types are equal only when they are the same object; code
 * should compare against these constants rather than build new types with the same id. toString of
 * each constant gives its id text, which need not match the constant's name.
 */
package org.dravavex.api.entity;

import java.util.List;

import org.dravavex.api.entity.hostile.Silverfish;
import org.dravavex.api.entity.misc.AreaEffectCloud;
import org.dravavex.api.entity.misc.ArmorStand;
import org.dravavex.api.entity.misc.DroppedItem;
import org.dravavex.api.entity.misc.ExperienceOrb;
import org.dravavex.api.entity.misc.FallingBlock;
import org.dravavex.api.entity.misc.LightningBolt;
import org.dravavex.api.entity.misc.OminousItemSpawner;
import org.dravavex.api.entity.misc.Painting;
import org.dravavex.api.entity.passive.Cod;
import org.dravavex.api.entity.passive.Cow;
import org.dravavex.api.entity.passive.Dolphin;
import org.dravavex.api.entity.passive.HappyGhast;
import org.dravavex.api.entity.passive.Horse;
import org.dravavex.api.entity.passive.IronGolem;
import org.dravavex.api.entity.passive.Pufferfish;
import org.dravavex.api.entity.passive.Salmon;
import org.dravavex.api.entity.passive.Sheep;
import org.dravavex.api.entity.hostile.Slime;
import org.dravavex.api.entity.passive.Tadpole;
import org.dravavex.api.entity.passive.Turtle;
import org.dravavex.api.entity.projectile.DragonFireball;
import org.dravavex.api.entity.projectile.EyeOfEnderSignal;
import org.dravavex.api.entity.projectile.LargeFireball;
import org.dravavex.api.entity.projectile.LingeringPotion;
import org.dravavex.api.entity.projectile.LlamaSpit;
import org.dravavex.api.entity.projectile.ShulkerBullet;
import org.dravavex.api.entity.projectile.SmallFireball;
import org.dravavex.api.entity.projectile.SplashPotion;
import org.dravavex.api.entity.projectile.WindCharge;
import org.dravavex.api.entity.projectile.WitherSkull;
import org.dravavex.api.entity.vehicle.HopperMinecart;
import org.dravavex.api.player.Player;

/**
 * The built-in entity types.
 */
public final class EntityTypes {
    /**
     * The parameter Player ties getType() results compared with this constant to the Player
     * interface at the type level.
     */
    public static final EntityType<Player> PLAYER = EntityType.of("player", Player.class);
    public static final EntityType<DroppedItem> ITEM = EntityType.of("item", DroppedItem.class);
    public static final EntityType<ExperienceOrb> XP_ORB = EntityType.of("xp_orb", ExperienceOrb.class);
    public static final EntityType<ArmorStand> ARMOR_STAND = EntityType.of("armor_stand", ArmorStand.class);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = EntityType.of("area_effect_cloud", AreaEffectCloud.class);
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = EntityType.of("lightning_bolt", LightningBolt.class);
    public static final EntityType<OminousItemSpawner> OMINOUS_ITEM_SPAWNER = EntityType.of("ominous_item_spawner", OminousItemSpawner.class);
    public static final EntityType<FallingBlock> FALLING_BLOCK = EntityType.of("falling_block", FallingBlock.class);
    public static final EntityType<Painting> PAINTING = EntityType.of("painting", Painting.class);
    public static final EntityType<Cow> COW = EntityType.of("cow", Cow.class);
    public static final EntityType<Sheep> SHEEP = EntityType.of("sheep", Sheep.class);
    public static final EntityType<Horse> HORSE = EntityType.of("horse", Horse.class);
    public static final EntityType<Slime> SLIME = EntityType.of("slime", Slime.class);
    public static final EntityType<Cod> COD = EntityType.of("cod", Cod.class);
    public static final EntityType<Salmon> SALMON = EntityType.of("salmon", Salmon.class);
    public static final EntityType<Pufferfish> PUFFERFISH = EntityType.of("pufferfish", Pufferfish.class);
    public static final EntityType<Dolphin> DOLPHIN = EntityType.of("dolphin", Dolphin.class);
    public static final EntityType<IronGolem> IRON_GOLEM = EntityType.of("iron_golem", IronGolem.class);
    public static final EntityType<Turtle> TURTLE = EntityType.of("turtle", Turtle.class);
    public static final EntityType<Tadpole> TADPOLE = EntityType.of("tadpole", Tadpole.class);
    public static final EntityType<HappyGhast> HAPPY_GHAST = EntityType.of("happy_ghast", HappyGhast.class);
    public static final EntityType<Silverfish> SILVERFISH = EntityType.of("silverfish", Silverfish.class);
    public static final EntityType<SplashPotion> SPLASH_POTION = EntityType.of("splash_potion", SplashPotion.class);
    public static final EntityType<LingeringPotion> LINGERING_POTION = EntityType.of("lingering_potion", LingeringPotion.class);
    public static final EntityType<DragonFireball> DRAGON_FIREBALL = EntityType.of("dragon_fireball", DragonFireball.class);
    /**
     * The constant is named FIREBALL and its id is "fireball", while its entities have the
     * LargeFireball interface.
     */
    public static final EntityType<LargeFireball> FIREBALL = EntityType.of("fireball", LargeFireball.class);
    public static final EntityType<SmallFireball> SMALL_FIREBALL = EntityType.of("small_fireball", SmallFireball.class);
    public static final EntityType<EyeOfEnderSignal> EYE_OF_ENDER_SIGNAL = EntityType.of("eye_of_ender_signal", EyeOfEnderSignal.class);
    public static final EntityType<LlamaSpit> LLAMA_SPIT = EntityType.of("llama_spit", LlamaSpit.class);
    public static final EntityType<ShulkerBullet> SHULKER_BULLET = EntityType.of("shulker_bullet", ShulkerBullet.class);
    /**
     * This and WITHER_SKULL_DANGEROUS are two distinct types with different ids that share the
     * WitherSkull interface, so an instanceof check cannot tell them apart; compare the type
     * constant instead.
     */
    public static final EntityType<WitherSkull> WITHER_SKULL = EntityType.of("wither_skull", WitherSkull.class);
    public static final EntityType<WitherSkull> WITHER_SKULL_DANGEROUS = EntityType.of("wither_skull_dangerous", WitherSkull.class);
    /**
     * The id is "wind_charge_projectile", so toString gives that text, not "wind_charge".
     */
    public static final EntityType<WindCharge> WIND_CHARGE = EntityType.of("wind_charge_projectile", WindCharge.class);
    public static final EntityType<HopperMinecart> HOPPER_MINECART = EntityType.of("hopper_minecart", HopperMinecart.class);

    /**
     * Holds only constants, so no instance is made.
     */
    private EntityTypes() {
    }

    /**
     * Returns an immutable list holding each of the 34 constants above exactly once.
     */
    public static List<EntityType<?>> values() {
        // The order here differs from the declarations: FALLING_BLOCK is declared after
        // OMINOUS_ITEM_SPAWNER but listed last, so an index in this list does not follow
        // declaration order.
        return List.of(PLAYER, ITEM, XP_ORB, ARMOR_STAND, AREA_EFFECT_CLOUD, LIGHTNING_BOLT, OMINOUS_ITEM_SPAWNER, PAINTING,
                COW, SHEEP, HORSE, SLIME, COD, SALMON, PUFFERFISH, DOLPHIN, IRON_GOLEM, TURTLE, TADPOLE, HAPPY_GHAST, SILVERFISH,
                SPLASH_POTION, LINGERING_POTION, DRAGON_FIREBALL, FIREBALL, SMALL_FIREBALL, EYE_OF_ENDER_SIGNAL, LLAMA_SPIT,
                SHULKER_BULLET, WITHER_SKULL, WITHER_SKULL_DANGEROUS, WIND_CHARGE, HOPPER_MINECART, FALLING_BLOCK);
    }
}
