/*
 * Entity types and their factories are filled once, in the private constructor of the single
 * instance. The id map keeps registration order and also holds the player type, which has no
 * factory. create is the one path that builds entities: it finds the factory, constructs the
 * entity and calls initialize. newEntity, createFromItem and load all go through create, and load
 * then overlays the stored tag. Component lookups ignore the type and read one shared defaults
 * map.
 */
package org.dravavex.server.registry;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import com.google.common.base.Preconditions;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityComponent;
import org.dravavex.api.entity.EntityComponents;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.component.BooleanEntityHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.api.registry.EntityRegistry;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.hostile.EntitySilverfish;
import org.dravavex.server.entity.hostile.EntitySlime;
import org.dravavex.server.entity.misc.EntityAreaEffectCloud;
import org.dravavex.server.entity.misc.EntityArmorStand;
import org.dravavex.server.entity.misc.EntityDroppedItem;
import org.dravavex.server.entity.misc.EntityExperienceOrb;
import org.dravavex.server.entity.misc.EntityFallingBlock;
import org.dravavex.server.entity.misc.EntityLightningBolt;
import org.dravavex.server.entity.misc.EntityOminousItemSpawner;
import org.dravavex.server.entity.misc.EntityPainting;
import org.dravavex.server.entity.passive.EntityCod;
import org.dravavex.server.entity.passive.EntityCow;
import org.dravavex.server.entity.passive.EntityDolphin;
import org.dravavex.server.entity.passive.EntityHappyGhast;
import org.dravavex.server.entity.passive.EntityHorse;
import org.dravavex.server.entity.passive.EntityIronGolem;
import org.dravavex.server.entity.passive.EntityPufferfish;
import org.dravavex.server.entity.passive.EntitySalmon;
import org.dravavex.server.entity.passive.EntitySheep;
import org.dravavex.server.entity.passive.EntityTadpole;
import org.dravavex.server.entity.passive.EntityTurtle;
import org.dravavex.server.entity.projectile.EntityDragonFireball;
import org.dravavex.server.entity.projectile.EntityEyeOfEnderSignal;
import org.dravavex.server.entity.projectile.EntityLargeFireball;
import org.dravavex.server.entity.projectile.EntityLingeringPotion;
import org.dravavex.server.entity.projectile.EntityLlamaSpit;
import org.dravavex.server.entity.projectile.EntityShulkerBullet;
import org.dravavex.server.entity.projectile.EntitySmallFireball;
import org.dravavex.server.entity.projectile.EntitySplashPotion;
import org.dravavex.server.entity.projectile.EntityWindCharge;
import org.dravavex.server.entity.projectile.EntityWitherSkull;
import org.dravavex.server.entity.projectile.EntityWitherSkullDangerous;
import org.dravavex.server.entity.vehicle.EntityHopperMinecart;
import org.dravavex.server.level.CloudLevel;

/**
 * The entity types of the server, each with the class its entities are made of; every type has the
 * same components, the defaults. Entities are made here: constructed, then given their defaults.
 */
@Log4j2
public final class CloudEntityRegistry implements EntityRegistry {

    private static final CloudEntityRegistry INSTANCE = new CloudEntityRegistry();

    /**
     * Shared by every type: getComponent reads only this map, so CAN_BE_NAMED is the only key that
     * resolves.
     */
    private static final Map<EntityComponent<?>, Object> DEFAULTS = Map.of(
            // Players are named by their profile, never by a name tag.
            EntityComponents.CAN_BE_NAMED, (BooleanEntityHandler) entity -> !(entity instanceof Player)
    );

    /**
     * LinkedHashMap keeps registration order, which getTypes returns.
     */
    private final Map<Identifier, EntityType<?>> types = new LinkedHashMap<>();
    /**
     * Keyed by type identity; only types passed to register have an entry.
     */
    private final Map<EntityType<?>, BiFunction<EntityType<?>, Location, ? extends CloudEntity>> factories = new IdentityHashMap<>();

    private CloudEntityRegistry() {
        register(EntityTypes.ITEM, EntityDroppedItem::new);
        register(EntityTypes.XP_ORB, EntityExperienceOrb::new);
        register(EntityTypes.ARMOR_STAND, EntityArmorStand::new);
        register(EntityTypes.AREA_EFFECT_CLOUD, EntityAreaEffectCloud::new);
        register(EntityTypes.LIGHTNING_BOLT, EntityLightningBolt::new);
        register(EntityTypes.OMINOUS_ITEM_SPAWNER, EntityOminousItemSpawner::new);
        register(EntityTypes.PAINTING, EntityPainting::new);
        register(EntityTypes.COW, EntityCow::new);
        register(EntityTypes.SHEEP, EntitySheep::new);
        register(EntityTypes.HORSE, EntityHorse::new);
        register(EntityTypes.SLIME, EntitySlime::new);
        register(EntityTypes.COD, EntityCod::new);
        register(EntityTypes.SALMON, EntitySalmon::new);
        register(EntityTypes.PUFFERFISH, EntityPufferfish::new);
        register(EntityTypes.DOLPHIN, EntityDolphin::new);
        register(EntityTypes.IRON_GOLEM, EntityIronGolem::new);
        register(EntityTypes.TURTLE, EntityTurtle::new);
        register(EntityTypes.TADPOLE, EntityTadpole::new);
        register(EntityTypes.HAPPY_GHAST, EntityHappyGhast::new);
        register(EntityTypes.SILVERFISH, EntitySilverfish::new);
        register(EntityTypes.SPLASH_POTION, EntitySplashPotion::new);
        register(EntityTypes.LINGERING_POTION, EntityLingeringPotion::new);
        register(EntityTypes.DRAGON_FIREBALL, EntityDragonFireball::new);
        register(EntityTypes.FIREBALL, EntityLargeFireball::new);
        register(EntityTypes.SMALL_FIREBALL, EntitySmallFireball::new);
        register(EntityTypes.EYE_OF_ENDER_SIGNAL, EntityEyeOfEnderSignal::new);
        register(EntityTypes.LLAMA_SPIT, EntityLlamaSpit::new);
        register(EntityTypes.SHULKER_BULLET, EntityShulkerBullet::new);
        register(EntityTypes.WITHER_SKULL, EntityWitherSkull::new);
        register(EntityTypes.WITHER_SKULL_DANGEROUS, EntityWitherSkullDangerous::new);
        register(EntityTypes.WIND_CHARGE, EntityWindCharge::new);
        register(EntityTypes.HOPPER_MINECART, EntityHopperMinecart::new);
        register(EntityTypes.FALLING_BLOCK, EntityFallingBlock::new);
        // The player type is findable by id but has no factory, so create rejects it and load
        // skips stored player tags.
        this.types.put(EntityTypes.PLAYER.getId(), EntityTypes.PLAYER);
    }

    public static CloudEntityRegistry get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private <T extends Entity> void register(EntityType<T> type, BiFunction<EntityType<T>, Location, ? extends CloudEntity> factory) {
        this.types.put(type.getId(), type);
        // The double cast drops the type parameter; create only ever applies the factory to the
        // type it was stored under.
        this.factories.put(type, (BiFunction<EntityType<?>, Location, ? extends CloudEntity>) (BiFunction<?, ?, ?>) factory);
    }

    @Override
    public Optional<EntityType<?>> getType(Identifier id) {
        return Optional.ofNullable(this.types.get(id));
    }

    @Override
    public Collection<EntityType<?>> getTypes() {
        // An immutable snapshot; later registrations would not show in it.
        return List.copyOf(this.types.values());
    }

    /**
     * A new entity of the type, with its defaults set and in no level yet.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Entity> T newEntity(EntityType<? super T> type, Location location) {
        // Unchecked cast; asking for the wrong T fails with a ClassCastException at the caller,
        // not here.
        return (T) this.create(type, location);
    }

    public CloudEntity create(EntityType<?> type, Location location) {
        var factory = this.factories.get(type);
        // An unregistered type, or the player type, throws IllegalArgumentException.
        Preconditions.checkArgument(factory != null, "Entities of type %s cannot be made", type);
        CloudEntity entity = factory.apply(type, location);
        // Defaults are set after construction and before anyone else sees the entity.
        entity.initialize();
        return entity;
    }

    /**
     * A new entity of the type placed from an item.
     */
    public CloudEntity createFromItem(ItemStack item, EntityType<?> type, Location location) {
        return this.create(type, location);
    }

    /**
     * An entity read from its stored tag, or null for a tag of an unknown type; it is not in its level
     * until it is restored.
     */
    public @Nullable CloudEntity load(NbtMap tag, CloudLevel level) {
        // A tag without "identifier" is read as the default string and then looked up like any
        // other id.
        Identifier id = Identifier.parse(tag.getString("identifier", "minecraft:unknown"));
        EntityType<?> type = this.types.get(id);
        Location location = storedLocation(tag, level);
        // An unknown type, a type without a factory and a missing position are all skipped and
        // logged the same way.
        if (type == null || !this.factories.containsKey(type) || location == null) {
            log.warn("Level '{}': skipped a stored entity of unknown type {}", level.getId(), id);
            return null;
        }
        CloudEntity entity = this.create(type, location);
        // Runs after create, so stored values overwrite the defaults that initialize set.
        entity.loadNbt(tag);
        return entity;
    }

    /**
     * Where the stored entity or player is, from its "Pos" and "Rotation" (no rotation unless it
     * has two), or null when it has no three-float position.
     */
    public static @Nullable Location storedLocation(NbtMap tag, CloudLevel level) {
        List<Float> position = tag.getList("Pos", NbtType.FLOAT);
        // Only an exactly three-element list counts; two or four floats also give null.
        if (position.size() != 3) {
            return null;
        }
        List<Float> rotation = tag.getList("Rotation", NbtType.FLOAT);
        // Rotation is used only when it has exactly two floats; for example, [90.0] alone gives 0
        // and 0.
        return Location.from(position.get(0), position.get(1), position.get(2),
                rotation.size() == 2 ? rotation.get(0) : 0, rotation.size() == 2 ? rotation.get(1) : 0, level);
    }

    public <T> T requireComponent(EntityType<?> type, EntityComponent<T> key) {
        T value = this.getComponent(type, key);
        // Any key other than CAN_BE_NAMED throws IllegalArgumentException, whatever the type.
        Preconditions.checkArgument(value != null, "Entity type %s has no component %s", type, key.id());
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getComponent(EntityType<?> type, EntityComponent<T> key) {
        // The type argument is unused, and a key that is not in DEFAULTS gives null.
        return (T) DEFAULTS.get(key);
    }

    /**
     * The id of an entity type under its older name, such as {@code Cow}, or null.
     */
    public @Nullable Identifier getIdentifier(String legacyId) {
        // Inserts an underscore between a lowercase letter and the capital after it, then
        // lowercases: "ZombiePigman" becomes "zombie_pigman" and "Cow" becomes "cow". The result
        // is looked up among registered ids, and null comes back when none matches.
        String name = legacyId.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(java.util.Locale.ROOT);
        EntityType<?> type = this.types.get(Identifier.parse(name));
        return type == null ? null : type.getId();
    }
}
