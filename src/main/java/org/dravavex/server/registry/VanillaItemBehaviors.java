/*
 * Sets item behaviours from fixed tables: durability, enchantability, stack size, equipment slot,
 * equip sound, armour values, death protection and jukebox songs. Item names are assembled from
 * table entries, for example "diamond" + "_" + "pickaxe". Each name is looked up through type(),
 * which throws IllegalStateException if the registry lacks it, so every generated name must exist.
 * Several items appear in more than one table, such as turtle_helmet in DAMAGEABLE and again as a
 * wearable, and totem_of_undying in SINGLE and again for death protection. Each of those gets
 * components from every table it appears in.
 */
package org.dravavex.server.registry;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.BooleanTypeHandler;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.component.ArmorComponent;
import org.dravavex.api.item.component.DeathProtectionComponent;
import org.dravavex.api.item.data.JukeboxSong;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.util.Identifier;

/**
 * Durability, enchantability, stack sizes, armour, equipment slots, death protection and music of
 * the vanilla items.
 */
@UtilityClass
public final class VanillaItemBehaviors {

    /**
     * Combined with each of the seven tiers, these six names produce 42 tool identifiers, all of
     * which must be registered.
     */
    private final String[] TOOLS = {"sword", "shovel", "pickaxe", "axe", "hoe", "spear"};
    /**
     * Tool materials: durability and enchantability.
     */
    private final Map<String, int[]> TOOL_TIERS = Map.of(
            "wooden", new int[]{59, 15},
            "stone", new int[]{131, 5},
            "copper", new int[]{190, 13},
            "iron", new int[]{250, 14},
            "golden", new int[]{32, 22},
            "diamond", new int[]{1561, 10},
            "netherite", new int[]{2031, 15});

    /**
     * These two arrays run parallel to ARMOR_DURABILITY and to each material's defense array;
     * index 0 is the helmet and index 3 the boots.
     */
    private final String[] ARMOR = {"helmet", "chestplate", "leggings", "boots"};
    private final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /**
     * Durability of each piece per point of the material's durability factor.
     */
    private final int[] ARMOR_DURABILITY = {11, 16, 15, 13};

    /**
     * defense holds one value per piece, in the ARMOR order.
     */
    private record ArmorMaterial(int durabilityFactor, int enchantability, int[] defense, float toughness,
                                 float knockbackResistance, SoundType sound) {
    }

    /**
     * Only diamond and netherite have toughness, and only netherite has knockback resistance, 0.1.
     */
    private final Map<String, ArmorMaterial> ARMOR_MATERIALS = Map.of(
            "leather", new ArmorMaterial(5, 15, new int[]{1, 3, 2, 1}, 0, 0, SoundTypes.ARMOR_EQUIP_LEATHER),
            "chainmail", new ArmorMaterial(15, 12, new int[]{2, 5, 4, 1}, 0, 0, SoundTypes.ARMOR_EQUIP_CHAIN),
            "copper", new ArmorMaterial(11, 8, new int[]{2, 4, 3, 1}, 0, 0, SoundTypes.ARMOR_EQUIP_COPPER),
            "iron", new ArmorMaterial(15, 9, new int[]{2, 6, 5, 2}, 0, 0, SoundTypes.ARMOR_EQUIP_IRON),
            "golden", new ArmorMaterial(7, 25, new int[]{2, 5, 3, 1}, 0, 0, SoundTypes.ARMOR_EQUIP_GOLD),
            "diamond", new ArmorMaterial(33, 10, new int[]{3, 8, 6, 3}, 2, 0, SoundTypes.ARMOR_EQUIP_DIAMOND),
            "netherite", new ArmorMaterial(37, 15, new int[]{3, 8, 6, 3}, 3, 0.1f, SoundTypes.ARMOR_EQUIP_NETHERITE));

    /**
     * Other damageable items: durability and enchantability.
     */
    private final Map<String, int[]> DAMAGEABLE = Map.ofEntries(
            Map.entry("bow", new int[]{384, 1}),
            Map.entry("crossbow", new int[]{465, 1}),
            Map.entry("trident", new int[]{250, 1}),
            Map.entry("fishing_rod", new int[]{384, 1}),
            Map.entry("mace", new int[]{500, 15}),
            Map.entry("shears", new int[]{238, 0}),
            Map.entry("flint_and_steel", new int[]{64, 0}),
            Map.entry("shield", new int[]{336, 0}),
            Map.entry("elytra", new int[]{432, 0}),
            Map.entry("carrot_on_a_stick", new int[]{25, 0}),
            Map.entry("turtle_helmet", new int[]{275, 9}));

    /**
     * Items limited to a stack of one, even though they are not damageable.
     */
    private final List<String> SINGLE = List.of("potion", "splash_potion", "lingering_potion", "writable_book",
            "written_book", "enchanted_book", "water_bucket", "lava_bucket", "milk_bucket", "powder_snow_bucket",
            "totem_of_undying", "saddle", "cake");
    /**
     * Items limited to stacks of sixteen.
     */
    private final List<String> SIXTEEN = List.of("ender_pearl", "snowball", "egg", "bucket", "armor_stand",
            "honey_bottle", "oak_sign", "banner");

    /**
     * Music discs: their comparator output and length in seconds.
     */
    private final Map<String, int[]> DISCS = Map.ofEntries(
            Map.entry("13", new int[]{1, 178}), Map.entry("cat", new int[]{2, 185}),
            Map.entry("blocks", new int[]{3, 345}), Map.entry("chirp", new int[]{4, 185}),
            Map.entry("far", new int[]{5, 174}), Map.entry("mall", new int[]{6, 197}),
            Map.entry("mellohi", new int[]{7, 96}), Map.entry("stal", new int[]{8, 150}),
            Map.entry("strad", new int[]{9, 188}), Map.entry("ward", new int[]{10, 251}),
            Map.entry("11", new int[]{11, 71}), Map.entry("wait", new int[]{12, 238}),
            Map.entry("pigstep", new int[]{13, 149}), Map.entry("otherside", new int[]{14, 195}),
            Map.entry("5", new int[]{15, 178}), Map.entry("relic", new int[]{14, 218}),
            Map.entry("creator", new int[]{12, 176}), Map.entry("creator_music_box", new int[]{11, 73}),
            Map.entry("precipice", new int[]{13, 299}), Map.entry("tears", new int[]{10, 175}),
            Map.entry("lava_chicken", new int[]{9, 135}));

    /**
     * Applies the tables in a fixed order. Tools come first, then armour, other damageables,
     * special slots, stack sizes, the totem and the discs.
     */
    public void configure(CloudItemRegistry registry) {
        // Example: the tier "iron" with "axe" configures "iron_axe" with durability 250 and
        // enchantability 14.
        TOOL_TIERS.forEach((tier, values) -> {
            for (String tool : TOOLS) {
                damageable(registry, tier + "_" + tool, values[0], values[1]);
            }
        });
        // Piece durability is the material factor times the piece multiplier. For example, iron
        // boots get 15 × 13 = 195 durability and defense 2, and diamond chestplates get 33 × 16 =
        // 528 durability and defense 8.
        ARMOR_MATERIALS.forEach((name, material) -> {
            for (int piece = 0; piece < ARMOR.length; piece++) {
                ItemType type = type(registry, name + "_" + ARMOR[piece]);
                damageable(registry, type.getId().getName(), material.durabilityFactor() * ARMOR_DURABILITY[piece],
                        material.enchantability());
                wearable(registry, type, ARMOR_SLOTS[piece], material.sound(), new ArmorComponent(
                        material.defense()[piece], material.toughness(), material.knockbackResistance()));
            }
        });
        // These items get only durability and enchantability here; the turtle helmet, elytra and
        // shield get their slots just below.
        DAMAGEABLE.forEach((name, values) -> damageable(registry, name, values[0], values[1]));
        // The turtle helmet is outside ARMOR_MATERIALS, so its slot, generic equip sound and two
        // points of defense are set by hand.
        wearable(registry, type(registry, "turtle_helmet"), EquipmentSlot.HEAD, SoundTypes.ARMOR_EQUIP_GENERIC,
                new ArmorComponent(2, 0, 0));
        // The elytra goes in the chest slot with its own equip sound but no ArmorComponent, so it
        // gives no defense.
        registry.configure(type(registry, "elytra"))
                .set(ItemBehaviors.GET_EQUIPMENT_SLOT, item -> EquipmentSlot.CHEST)
                .set(ItemBehaviors.EQUIP_SOUND, SoundTypes.ARMOR_EQUIP_ELYTRA);
        registry.configure(type(registry, "shield")).set(ItemBehaviors.GET_EQUIPMENT_SLOT, item -> EquipmentSlot.OFF_HAND);
        // Books get enchantability 1 without being made damageable.
        registry.configure(type(registry, "book")).set(ItemBehaviors.GET_ENCHANTABILITY, item -> 1);
        // A banner is placed standing; its placement turns it to the wall it is put against.
        registry.configure(type(registry, "banner")).set(ItemBehaviors.GET_BLOCK, item -> Optional.of(BlockTypes.STANDING_BANNER.getDefaultState()));
        SINGLE.forEach(name -> registry.configure(type(registry, name)).set(ItemBehaviors.GET_MAX_STACK_SIZE, item -> 1));
        SIXTEEN.forEach(name -> registry.configure(type(registry, name)).set(ItemBehaviors.GET_MAX_STACK_SIZE, item -> 16));
        // The totem carries three effects that take effect through DEATH_PROTECTION.
        registry.configure(type(registry, "totem_of_undying"))
                .set(ItemBehaviors.DEATH_PROTECTION, new DeathProtectionComponent(List.of(
                        new PotionEffect(EffectTypes.REGENERATION, 900, 1),
                        new PotionEffect(EffectTypes.ABSORPTION, 100, 1),
                        new PotionEffect(EffectTypes.FIRE_RESISTANCE, 800, 0))));
        // values[1] is the length and values[0] the comparator output. For example, "cat"
        // configures "music_disc_cat" to play "record.cat", with length 185 × 20 = 3700 and
        // comparator output 2.
        DISCS.forEach((name, values) -> registry.configure(type(registry, "music_disc_" + name))
                .set(ItemBehaviors.GET_MAX_STACK_SIZE, item -> 1)
                .set(ItemBehaviors.JUKEBOX_PLAYABLE, new JukeboxSong(new SoundType("record." + name), values[1] * 20, values[0])));
    }

    /**
     * Marks the item damageable and fixes its stack size at one, along with the given durability
     * and enchantability.
     */
    private void damageable(CloudItemRegistry registry, String name, int maxDamage, int enchantability) {
        // A handler that takes no arguments and always answers true for the type.
        BooleanTypeHandler damageable = () -> true;
        registry.configure(type(registry, name))
                .set(ItemBehaviors.DAMAGEABLE, damageable)
                .set(ItemBehaviors.GET_MAX_DAMAGE, item -> maxDamage)
                .set(ItemBehaviors.GET_MAX_STACK_SIZE, item -> 1)
                .set(ItemBehaviors.GET_ENCHANTABILITY, item -> enchantability);
    }

    /**
     * Sets the slot, equip sound and armour values together; called for every ARMOR piece and for
     * the turtle helmet.
     */
    private void wearable(CloudItemRegistry registry, ItemType type, EquipmentSlot slot, SoundType sound, ArmorComponent armor) {
        registry.configure(type)
                .set(ItemBehaviors.GET_EQUIPMENT_SLOT, item -> slot)
                .set(ItemBehaviors.EQUIP_SOUND, sound)
                .set(ItemBehaviors.ARMOR, armor);
    }

    /**
     * Resolves a bare name through Identifier.parse and throws IllegalStateException naming the
     * item if it is not registered.
     */
    private ItemType type(CloudItemRegistry registry, String name) {
        return registry.getType(Identifier.parse(name)).orElseThrow(() -> new IllegalStateException("Unknown item type: " + name));
    }
}
