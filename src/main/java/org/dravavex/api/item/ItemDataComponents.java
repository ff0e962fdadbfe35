/*
 * Declares the built-in item data component types as constants. Each one is created by
 * ItemDataComponentType.of while this class initializes. That call parses the id and puts the type
 * into the shared registry, throwing IllegalArgumentException if the id is already taken, so a
 * duplicate id makes the whole class fail to load. ItemDataComponentType.get reads CUSTOM_NAME
 * first to force this initialization, so lookups by id see every constant here. ItemStack and
 * ItemStackBuilder use these keys to read and set a stack's values.
 */
package org.dravavex.api.item;

import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.item.data.ShulkerBoxContents;
import org.dravavex.api.item.data.WrittenBook;
import org.dravavex.api.potion.PotionType;
import org.dravavex.api.util.data.DyeColor;

@UtilityClass
public class ItemDataComponents {
    /**
     * ItemDataComponentType.get reads this constant to load the class, so removing or renaming it
     * means changing that lookup too.
     */
    public static final ItemDataComponentType<String> CUSTOM_NAME = ItemDataComponentType.of("custom_name", String.class);
    /**
     * Used durability: 0 is a new item.
     */
    public static final ItemDataComponentType<Integer> DAMAGE = ItemDataComponentType.of("damage", Integer.class);
    /**
     * ItemStack.isUnbreakable treats an absent value as false.
     */
    public static final ItemDataComponentType<Boolean> UNBREAKABLE = ItemDataComponentType.of("unbreakable", Boolean.class);
    /**
     * Registered with the raw Map class, so getValueType returns Map, and the key and value types
     * exist only in the declared generic type.
     */
    public static final ItemDataComponentType<Map<EnchantmentType, Enchantment>> ENCHANTMENTS = ItemDataComponentType.of("enchantments", Map.class);
    public static final ItemDataComponentType<Integer> REPAIR_COST = ItemDataComponentType.of("repair_cost", Integer.class);
    /**
     * The block state a block item places, where it is not the type's default.
     */
    public static final ItemDataComponentType<BlockState> BLOCK_STATE = ItemDataComponentType.of("block_state", BlockState.class);
    /**
     * As with ENCHANTMENTS, the recorded value class is plain List, not a List of BlockType.
     */
    public static final ItemDataComponentType<List<BlockType>> CAN_DESTROY = ItemDataComponentType.of("can_destroy", List.class);
    public static final ItemDataComponentType<List<BlockType>> CAN_PLACE_ON = ItemDataComponentType.of("can_place_on", List.class);
    public static final ItemDataComponentType<DyeColor> COLOR = ItemDataComponentType.of("color", DyeColor.class);
    /**
     * The RGB colour of dyed leather and the like.
     */
    public static final ItemDataComponentType<Integer> DYED_COLOR = ItemDataComponentType.of("dyed_color", Integer.class);
    public static final ItemDataComponentType<ArmorTrim> ARMOR_TRIM = ItemDataComponentType.of("armor_trim", ArmorTrim.class);
    public static final ItemDataComponentType<ShulkerBoxContents> SHULKER_BOX_CONTENTS = ItemDataComponentType.of("shulker_box_contents", ShulkerBoxContents.class);
    public static final ItemDataComponentType<BannerData> BANNER_DATA = ItemDataComponentType.of("banner_data", BannerData.class);
    public static final ItemDataComponentType<WrittenBook> BOOK_DATA = ItemDataComponentType.of("book_data", WrittenBook.class);
    /**
     * The value type is Long, so it must be set as a long, such as 5L; an int like 5 does not
     * compile with setData.
     */
    public static final ItemDataComponentType<Long> MAP_ID = ItemDataComponentType.of("map_id", Long.class);
    public static final ItemDataComponentType<Boolean> MAP_TRACKING_POSITION = ItemDataComponentType.of("map_tracking_position", Boolean.class);
    public static final ItemDataComponentType<PotionType> POTION_TYPE = ItemDataComponentType.of("potion_type", PotionType.class);
    public static final ItemDataComponentType<Integer> OMINOUS_BOTTLE_AMPLIFIER = ItemDataComponentType.of("ominous_bottle_amplifier", Integer.class);
    /**
     * Keeps the item in its slot or in the inventory.
     */
    public static final ItemDataComponentType<Boolean> ITEM_LOCK = ItemDataComponentType.of("item_lock", Boolean.class);
}
