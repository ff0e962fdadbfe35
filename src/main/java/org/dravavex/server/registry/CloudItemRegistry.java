/*
 * The single instance is built lazily under a lock, after the block registry. Its constructor
 * fills types from the palette, installs itself as the ItemRegistry, assigns serializers, then
 * passes itself to four configure steps. Component lookup checks a type's own map first, then the
 * shared defaults, so every key in DEFAULTS resolves for every type. The default ON_DAMAGE handler
 * wears items through damage, which reads unbreaking from the enchantment registry, and the
 * default CAN_ENCHANT_WITH asks that registry too, so the two registries call each other.
 */
package org.dravavex.server.registry;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

import com.google.common.base.Preconditions;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.component.BooleanTypeHandler;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.item.ItemBehavior;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.component.BlockItemHandler;
import org.dravavex.api.item.component.DamageItemHandler;
import org.dravavex.api.item.component.EnchantItemHandler;
import org.dravavex.api.item.component.EquipmentSlotItemHandler;
import org.dravavex.api.item.component.IntItemHandler;
import org.dravavex.api.registry.ItemRegistry;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.server.item.CloudItemDefinition;
import org.dravavex.server.item.CloudItemType;
import org.dravavex.server.item.VanillaItemPaletteData;
import org.dravavex.server.item.serializer.DefaultItemSerializer;
import org.dravavex.server.item.serializer.DyeSerializer;
import org.dravavex.server.item.serializer.FilledMapItemSerializer;

/**
 * The item types of the server, made once from {@link VanillaItemPaletteData#load()}, with the
 * behaviours and serializer each type is configured with. Keys asked of any item have a default for
 * every type.
 */
@Log4j2
public final class CloudItemRegistry implements ItemRegistry {

    /**
     * Used for any key a type has not been configured with. For example, an unconfigured type
     * stacks to 64, has a maximum damage of 0, is not damageable and has no equipment slot.
     */
    private static final Map<ItemBehavior<?>, Object> DEFAULTS = Map.of(
            ItemBehaviors.GET_MAX_STACK_SIZE, (IntItemHandler) item -> 64,
            ItemBehaviors.GET_MAX_DAMAGE, (IntItemHandler) item -> 0,
            ItemBehaviors.DAMAGEABLE, (BooleanTypeHandler) () -> false,
            ItemBehaviors.ON_DAMAGE, (DamageItemHandler) (item, amount, player) -> damage(item, amount),
            ItemBehaviors.GET_ENCHANTABILITY, (IntItemHandler) item -> 0,
            ItemBehaviors.CAN_ENCHANT_WITH, (EnchantItemHandler) (item, enchantment) ->
                    CloudEnchantmentRegistry.get().isApplicable(enchantment, item.getType()),
            ItemBehaviors.GET_BLOCK, (BlockItemHandler) ItemStack::getBlockState,
            ItemBehaviors.GET_EQUIPMENT_SLOT, (EquipmentSlotItemHandler) item -> null
    );
    private static final DefaultItemSerializer DEFAULT_SERIALIZER = new DefaultItemSerializer();

    /**
     * Null until the first get(); get() is synchronized, so at most one instance is built.
     */
    private static @Nullable CloudItemRegistry instance;

    private final VanillaItemPaletteData palette;
    private final Map<Identifier, ItemType> types = new LinkedHashMap<>();
    /**
     * Per-type maps, created on the first configure of a type; a type that was never configured
     * reads only DEFAULTS.
     */
    private final Map<ItemType, Map<ItemBehavior<?>, Object>> components = new IdentityHashMap<>();
    private final Map<ItemType, DefaultItemSerializer> serializers = new IdentityHashMap<>();

    private CloudItemRegistry() {
        this.palette = VanillaItemPaletteData.load();
        this.palette.definitions().forEach((id, definition) -> this.types.put(id, new CloudItemType(definition)));
        // Installed before anything reads ItemTypes, whose constants are looked up here.
        ItemRegistry.install(this);
        // One serializer instance shared by all twenty dye-like types listed below.
        DyeSerializer dyes = new DyeSerializer();
        for (ItemType dye : new ItemType[]{ItemTypes.BLACK_DYE, ItemTypes.RED_DYE, ItemTypes.GREEN_DYE, ItemTypes.BROWN_DYE,
                ItemTypes.BLUE_DYE, ItemTypes.PURPLE_DYE, ItemTypes.CYAN_DYE, ItemTypes.LIGHT_GRAY_DYE, ItemTypes.GRAY_DYE,
                ItemTypes.PINK_DYE, ItemTypes.LIME_DYE, ItemTypes.YELLOW_DYE, ItemTypes.LIGHT_BLUE_DYE, ItemTypes.MAGENTA_DYE,
                ItemTypes.ORANGE_DYE, ItemTypes.WHITE_DYE, ItemTypes.INK_SAC, ItemTypes.COCOA_BEANS, ItemTypes.LAPIS_LAZULI,
                ItemTypes.BONE_MEAL}) {
            this.serializers.put(dye, dyes);
        }
        this.serializers.put(ItemTypes.FILLED_MAP, new FilledMapItemSerializer());
        // These steps run after types is filled, since configure rejects unregistered types. If
        // two of them set the same key for a type, the later call's value wins, because set puts
        // into the same map.
        VanillaItemBehaviors.configure(this);
        VanillaCookingData.configureFuels(this);
        VanillaCompostingData.configure(this);
        VanillaItemHandlers.configure(this);
        log.info("Item registry built: {} item types", this.types.size());
    }

    /**
     * The registry of this process, made on the first call, after the block registry.
     */
    public static synchronized CloudItemRegistry get() {
        if (instance == null) {
            // Makes sure the block registry exists before any item type is built.
            CloudBlockRegistry.get();
            instance = new CloudItemRegistry();
        }
        return instance;
    }

    @Override
    public Optional<ItemType> getType(Identifier id) {
        return Optional.ofNullable(this.types.get(id));
    }

    @Override
    public Collection<ItemType> getTypes() {
        // A read-only live view of the registered types, in palette order.
        return Collections.unmodifiableCollection(this.types.values());
    }

    /**
     * The id an item stored under an older id, or under an id and a meta value, has now.
     */
    public Identifier resolveId(Identifier id, int meta) {
        // Example: if id has variants {1 → X}, meta 1 gives X. Meta 5 falls through to the alias
        // map, and an id with neither a matching variant nor an alias comes back as it is.
        Map<Integer, Identifier> variants = this.palette.variants().get(id);
        if (variants != null && variants.containsKey(meta)) {
            return variants.get(meta);
        }
        return this.palette.aliases().getOrDefault(id, id);
    }

    /**
     * The palette definition the item is sent to clients as.
     */
    public CloudItemDefinition getDefinition(Identifier id, int meta) {
        CloudItemDefinition definition = this.palette.definitions().get(resolveId(id, meta));
        // An id that resolves to no palette definition throws IllegalArgumentException.
        Preconditions.checkArgument(definition != null, "Unknown item: %s", id);
        return definition;
    }

    /**
     * Whether the id is one of the bundled vanilla palette's.
     */
    public boolean isVanillaDefinition(Identifier id) {
        return this.palette.definitions().containsKey(id);
    }

    /**
     * Whether the type is offered in the creative inventory. The bundled palette carries no creative
     * list, so every type of the registry is.
     */
    public boolean isCreativeItem(ItemType type) {
        // An identity check: an ItemType object that shares a registered id but is not the
        // registered object gives false.
        return this.types.get(type.getId()) == type;
    }

    public DefaultItemSerializer getSerializer(ItemType type) {
        // Only the dye types and the filled map have their own serializers; every other type
        // shares the default one.
        return this.serializers.getOrDefault(type, DEFAULT_SERIALIZER);
    }

    @Override
    public void initData(ItemType type, ItemStackBuilder builder) {
        // Deserializes meta 0 and an empty tag to give the builder the type's initial data.
        getSerializer(type).deserialize(type.getId(), (short) 0, builder, NbtMap.EMPTY);
    }

    public Configuration configure(ItemType type) {
        Preconditions.checkArgument(this.types.get(type.getId()) == type, "Item type is not registered: %s", type);
        // The Configuration writes straight into this registry's map, so its changes are visible
        // to getComponent at once.
        return new Configuration(this.components.computeIfAbsent(type, t -> new IdentityHashMap<>()));
    }

    @Override
    public <T> T requireComponent(ItemType type, ItemBehavior<T> key) {
        T value = getComponent(type, key);
        Preconditions.checkArgument(value != null, "Item type %s has no component %s", type, key.id());
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getComponent(ItemType type, ItemBehavior<T> key) {
        Map<ItemBehavior<?>, Object> own = this.components.getOrDefault(type, Map.of());
        // containsKey lets a type's own value override the default; set rejects nulls, so no
        // configured value is null. A key in neither map gives null.
        return (T) (own.containsKey(key) ? own.get(key) : DEFAULTS.get(key));
    }

    public Components requireComponents(ItemType type) {
        return new Components(this, type);
    }

    /**
     * Wears a damageable item; each level of unbreaking gives every point a further chance to be
     * spared. The item breaks, leaving nothing, once its damage reaches its durability.
     */
    private static ItemStack damage(ItemStack item, int amount) {
        CloudItemRegistry registry = get();
        // Empty, unbreakable and non-damageable stacks come back unchanged.
        if (item.isEmpty() || item.isUnbreakable() || !registry.requireComponent(item.getType(), ItemBehaviors.DAMAGEABLE).get()) {
            return item;
        }
        int unbreaking = CloudEnchantmentRegistry.levelOf(item, EnchantmentTypes.UNBREAKING);
        int taken = 0;
        for (int i = 0; i < amount; i++) {
            // Each point is taken with a chance of 1 in unbreaking + 1. For example, with
            // unbreaking III and an amount of 2, each point has a 1 in 4 chance.
            if (ThreadLocalRandom.current().nextInt(unbreaking + 1) == 0) {
                taken++;
            }
        }
        int damage = item.getDamage() + taken;
        // Example: with a maximum of 250 and a damage of 249, one more point reaches 250 and the
        // item becomes ItemStack.EMPTY; otherwise a copy with the new damage is returned.
        return damage >= registry.requireComponent(item.getType(), ItemBehaviors.GET_MAX_DAMAGE).execute(item)
                ? ItemStack.EMPTY : item.withDamage(damage);
    }

    /**
     * Sets behaviours of one item type.
     */
    public record Configuration(Map<ItemBehavior<?>, Object> components) {

        public <T> Configuration set(ItemBehavior<T> key, T value) {
            // A null value throws NullPointerException; the method returns this so calls can be
            // chained.
            this.components.put(key, Preconditions.checkNotNull(value, "value"));
            return this;
        }
    }

    /**
     * The behaviours of one item type.
     */
    public record Components(CloudItemRegistry registry, ItemType type) {

        public <T> T require(ItemBehavior<T> key) {
            // Same as requireComponent, so a key with neither a configured value nor a default
            // throws IllegalArgumentException.
            return this.registry.requireComponent(this.type, key);
        }
    }
}
