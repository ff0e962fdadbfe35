/*
 * Holds vanilla cooking data as static values: cook times in ticks, the logs and woods that feed
 * charcoal smelting, experience per smelted result, and fuel burn durations. configureFuels walks
 * fixed groups of item types, each paired with one tick count, and passes every group to
 * configureFuel, which stores a constant FUEL_DURATION handler on each item through the given
 * registry. charcoalInputs and experience are read-only lookups over the immutable list and map
 * built when the class loads, so they need no setup call first.
 */
package org.dravavex.server.registry;

import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.IntTypeHandler;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;

/**
 * Lombok's UtilityClass makes every field and method here static and stops the class from being
 * instantiated, so callers use VanillaCookingData.experience(...) and similar.
 */
@UtilityClass
public final class VanillaCookingData {

    /**
     * Cook times in ticks, none of them read in this class: FAST_COOK_TICKS is half of
     * FURNACE_COOK_TICKS (100 vs 200) and CAMPFIRE_COOK_TICKS is three times it (600).
     */
    public final int FURNACE_COOK_TICKS = 200;
    public final int FAST_COOK_TICKS = 100;
    public final int CAMPFIRE_COOK_TICKS = 600;
    /**
     * Serves two roles: charcoalInputs returns this same list, and configureFuels registers every
     * entry as a 300-tick fuel. List.of gives an unmodifiable list that rejects null elements, so
     * callers of charcoalInputs cannot change it.
     */
    private final List<ItemType> CHARCOAL_INPUTS = List.of(
            ItemTypes.ACACIA_LOG,
            ItemTypes.ACACIA_WOOD,
            ItemTypes.BIRCH_LOG,
            ItemTypes.BIRCH_WOOD,
            ItemTypes.CHERRY_LOG,
            ItemTypes.CHERRY_WOOD,
            ItemTypes.DARK_OAK_LOG,
            ItemTypes.DARK_OAK_WOOD,
            ItemTypes.JUNGLE_LOG,
            ItemTypes.JUNGLE_WOOD,
            ItemTypes.MANGROVE_LOG,
            ItemTypes.MANGROVE_WOOD,
            ItemTypes.OAK_LOG,
            ItemTypes.OAK_WOOD,
            ItemTypes.PALE_OAK_LOG,
            ItemTypes.PALE_OAK_WOOD,
            ItemTypes.POPLAR_LOG,
            ItemTypes.POPLAR_WOOD,
            ItemTypes.SPRUCE_LOG,
            ItemTypes.SPRUCE_WOOD,
            ItemTypes.STRIPPED_ACACIA_LOG,
            ItemTypes.STRIPPED_ACACIA_WOOD,
            ItemTypes.STRIPPED_BIRCH_LOG,
            ItemTypes.STRIPPED_BIRCH_WOOD,
            ItemTypes.STRIPPED_CHERRY_LOG,
            ItemTypes.STRIPPED_CHERRY_WOOD,
            ItemTypes.STRIPPED_DARK_OAK_LOG,
            ItemTypes.STRIPPED_DARK_OAK_WOOD,
            ItemTypes.STRIPPED_JUNGLE_LOG,
            ItemTypes.STRIPPED_JUNGLE_WOOD,
            ItemTypes.STRIPPED_MANGROVE_LOG,
            ItemTypes.STRIPPED_MANGROVE_WOOD,
            ItemTypes.STRIPPED_OAK_LOG,
            ItemTypes.STRIPPED_OAK_WOOD,
            ItemTypes.STRIPPED_PALE_OAK_LOG,
            ItemTypes.STRIPPED_PALE_OAK_WOOD,
            ItemTypes.STRIPPED_POPLAR_LOG,
            ItemTypes.STRIPPED_POPLAR_WOOD,
            ItemTypes.STRIPPED_SPRUCE_LOG,
            ItemTypes.STRIPPED_SPRUCE_WOOD
    );

    /**
     * Fallback used by experience for any result not listed in EXPERIENCE_BY_RESULT.
     */
    private final float DEFAULT_EXPERIENCE = 0.1f;

    /**
     * Map.ofEntries throws IllegalArgumentException on a duplicate key, so listing an item twice
     * here makes class loading fail instead of silently keeping one value.
     */
    private final Map<ItemType, Float> EXPERIENCE_BY_RESULT = Map.ofEntries(
            Map.entry(ItemTypes.NETHERITE_SCRAP, 2.0f),
            Map.entry(ItemTypes.DIAMOND, 1.0f),
            Map.entry(ItemTypes.EMERALD, 1.0f),
            Map.entry(ItemTypes.GOLD_INGOT, 1.0f),
            Map.entry(ItemTypes.GREEN_DYE, 1.0f),
            Map.entry(ItemTypes.IRON_INGOT, 0.7f),
            Map.entry(ItemTypes.COPPER_INGOT, 0.7f),
            Map.entry(ItemTypes.REDSTONE, 0.7f),
            Map.entry(ItemTypes.BAKED_POTATO, 0.35f),
            Map.entry(ItemTypes.COOKED_BEEF, 0.35f),
            Map.entry(ItemTypes.COOKED_CHICKEN, 0.35f),
            Map.entry(ItemTypes.COOKED_COD, 0.35f),
            Map.entry(ItemTypes.COOKED_MUTTON, 0.35f),
            Map.entry(ItemTypes.COOKED_PORKCHOP, 0.35f),
            Map.entry(ItemTypes.COOKED_RABBIT, 0.35f),
            Map.entry(ItemTypes.COOKED_SALMON, 0.35f),
            Map.entry(ItemTypes.HARDENED_CLAY, 0.35f),
            Map.entry(ItemTypes.BRICK, 0.3f),
            Map.entry(ItemTypes.LAPIS_LAZULI, 0.2f),
            Map.entry(ItemTypes.QUARTZ, 0.2f),
            Map.entry(ItemTypes.CHARCOAL, 0.15f),
            Map.entry(ItemTypes.SPONGE, 0.15f)
    );

    /**
     * Each call below gives one tick count to a whole group; the groups run from short to long
     * burn times, except that the charcoal inputs come first. Nothing happens until a caller
     * passes in a registry, so this must run before any code reads FUEL_DURATION from these items.
     */
    public void configureFuels(CloudItemRegistry registry) {
        // The list is turned into an array to fit configureFuel's varargs parameter; all 40 log
        // and wood types burn for 300 ticks, 1.5 times FURNACE_COOK_TICKS.
        configureFuel(registry, 300, CHARCOAL_INPUTS.toArray(ItemType[]::new));
        configureFuel(registry, 50, ItemTypes.BAMBOO);
        // The 16 carpet colours share the 67-tick duration.
        configureFuel(registry, 67, ItemTypes.BLACK_CARPET, ItemTypes.BLUE_CARPET, ItemTypes.BROWN_CARPET, ItemTypes.CYAN_CARPET,
                ItemTypes.GRAY_CARPET, ItemTypes.GREEN_CARPET, ItemTypes.LIGHT_BLUE_CARPET, ItemTypes.LIGHT_GRAY_CARPET,
                ItemTypes.LIME_CARPET, ItemTypes.MAGENTA_CARPET, ItemTypes.ORANGE_CARPET, ItemTypes.PINK_CARPET,
                ItemTypes.PURPLE_CARPET, ItemTypes.RED_CARPET, ItemTypes.WHITE_CARPET, ItemTypes.YELLOW_CARPET);
        configureFuel(registry, 100, ItemTypes.ACACIA_BUTTON, ItemTypes.ACACIA_SAPLING, ItemTypes.BAMBOO_BUTTON,
                ItemTypes.BAMBOO_SAPLING, ItemTypes.BIRCH_BUTTON, ItemTypes.BIRCH_SAPLING, ItemTypes.BLACK_WOOL,
                ItemTypes.BLUE_WOOL, ItemTypes.BOWL, ItemTypes.BROWN_WOOL, ItemTypes.CHERRY_BUTTON, ItemTypes.CHERRY_SAPLING,
                ItemTypes.CYAN_WOOL, ItemTypes.DARK_OAK_BUTTON, ItemTypes.DARK_OAK_SAPLING, ItemTypes.DEADBUSH,
                ItemTypes.GRAY_WOOL, ItemTypes.GREEN_WOOL, ItemTypes.JUNGLE_BUTTON, ItemTypes.JUNGLE_SAPLING,
                ItemTypes.LIGHT_BLUE_WOOL, ItemTypes.LIGHT_GRAY_WOOL, ItemTypes.LIME_WOOL, ItemTypes.MAGENTA_WOOL,
                ItemTypes.MANGROVE_BUTTON, ItemTypes.OAK_SAPLING, ItemTypes.ORANGE_WOOL, ItemTypes.PALE_OAK_BUTTON,
                ItemTypes.PALE_OAK_SAPLING, ItemTypes.PINK_WOOL, ItemTypes.POPLAR_BUTTON, ItemTypes.POPLAR_SAPLING,
                ItemTypes.PURPLE_WOOL, ItemTypes.RED_WOOL, ItemTypes.SHORT_DRY_GRASS, ItemTypes.SPRUCE_BUTTON,
                ItemTypes.SPRUCE_SAPLING, ItemTypes.STICK, ItemTypes.TALL_DRY_GRASS, ItemTypes.WHITE_WOOL,
                ItemTypes.WOODEN_BUTTON, ItemTypes.YELLOW_WOOL);
        configureFuel(registry, 150, ItemTypes.ACACIA_SLAB, ItemTypes.BAMBOO_MOSAIC_SLAB, ItemTypes.BAMBOO_SLAB,
                ItemTypes.BIRCH_SLAB, ItemTypes.CHERRY_SLAB, ItemTypes.DARK_OAK_SLAB, ItemTypes.JUNGLE_SLAB,
                ItemTypes.MANGROVE_SLAB, ItemTypes.OAK_SLAB, ItemTypes.PALE_OAK_SLAB, ItemTypes.POPLAR_SLAB,
                ItemTypes.SPRUCE_SLAB);
        // Wooden tools, bows, doors and signs burn for 200 ticks, equal to FURNACE_COOK_TICKS.
        configureFuel(registry, 200, ItemTypes.ACACIA_DOOR, ItemTypes.ACACIA_SIGN, ItemTypes.BAMBOO_DOOR,
                ItemTypes.BAMBOO_SIGN, ItemTypes.BIRCH_DOOR, ItemTypes.BIRCH_SIGN, ItemTypes.BOW, ItemTypes.CHERRY_DOOR,
                ItemTypes.CHERRY_SIGN, ItemTypes.CROSSBOW, ItemTypes.DARK_OAK_DOOR, ItemTypes.DARK_OAK_SIGN,
                ItemTypes.FISHING_ROD, ItemTypes.JUNGLE_DOOR, ItemTypes.JUNGLE_SIGN, ItemTypes.MANGROVE_DOOR,
                ItemTypes.MANGROVE_SIGN, ItemTypes.OAK_SIGN, ItemTypes.PALE_OAK_DOOR, ItemTypes.PALE_OAK_SIGN,
                ItemTypes.POPLAR_DOOR, ItemTypes.POPLAR_SIGN, ItemTypes.SPRUCE_DOOR, ItemTypes.SPRUCE_SIGN,
                ItemTypes.WOODEN_AXE, ItemTypes.WOODEN_DOOR, ItemTypes.WOODEN_HOE, ItemTypes.WOODEN_PICKAXE,
                ItemTypes.WOODEN_SHOVEL, ItemTypes.WOODEN_SPEAR, ItemTypes.WOODEN_SWORD);
        // The 300-tick group holds planks and plank-made blocks, the same duration given to the
        // logs and woods above.
        configureFuel(registry, 300, ItemTypes.ACACIA_DOUBLE_SLAB, ItemTypes.ACACIA_FENCE, ItemTypes.ACACIA_FENCE_GATE,
                ItemTypes.ACACIA_PLANKS, ItemTypes.ACACIA_PRESSURE_PLATE, ItemTypes.ACACIA_SHELF, ItemTypes.ACACIA_STAIRS,
                ItemTypes.ACACIA_TRAPDOOR, ItemTypes.BAMBOO_BLOCK, ItemTypes.BAMBOO_DOUBLE_SLAB, ItemTypes.BAMBOO_FENCE,
                ItemTypes.BAMBOO_FENCE_GATE, ItemTypes.BAMBOO_MOSAIC, ItemTypes.BAMBOO_MOSAIC_DOUBLE_SLAB,
                ItemTypes.BAMBOO_MOSAIC_STAIRS, ItemTypes.BAMBOO_PLANKS, ItemTypes.BAMBOO_PRESSURE_PLATE,
                ItemTypes.BAMBOO_SHELF, ItemTypes.BAMBOO_STAIRS, ItemTypes.BAMBOO_TRAPDOOR, ItemTypes.BARREL,
                ItemTypes.BIRCH_DOUBLE_SLAB, ItemTypes.BIRCH_FENCE, ItemTypes.BIRCH_FENCE_GATE, ItemTypes.BIRCH_PLANKS,
                ItemTypes.BIRCH_PRESSURE_PLATE, ItemTypes.BIRCH_SHELF, ItemTypes.BIRCH_STAIRS, ItemTypes.BIRCH_TRAPDOOR,
                ItemTypes.BOOKSHELF, ItemTypes.CARTOGRAPHY_TABLE, ItemTypes.CHERRY_DOUBLE_SLAB, ItemTypes.CHERRY_FENCE,
                ItemTypes.CHERRY_FENCE_GATE, ItemTypes.CHERRY_PLANKS, ItemTypes.CHERRY_PRESSURE_PLATE, ItemTypes.CHERRY_SHELF,
                ItemTypes.CHERRY_STAIRS, ItemTypes.CHERRY_TRAPDOOR, ItemTypes.CHEST, ItemTypes.CHISELED_BOOKSHELF,
                ItemTypes.COMPOSTER, ItemTypes.CRAFTING_TABLE, ItemTypes.DARK_OAK_DOUBLE_SLAB, ItemTypes.DARK_OAK_FENCE,
                ItemTypes.DARK_OAK_FENCE_GATE, ItemTypes.DARK_OAK_PLANKS, ItemTypes.DARK_OAK_PRESSURE_PLATE,
                ItemTypes.DARK_OAK_SHELF, ItemTypes.DARK_OAK_STAIRS, ItemTypes.DARK_OAK_TRAPDOOR, ItemTypes.DAYLIGHT_DETECTOR,
                ItemTypes.FENCE_GATE, ItemTypes.FLETCHING_TABLE, ItemTypes.JUKEBOX, ItemTypes.JUNGLE_DOUBLE_SLAB, ItemTypes.JUNGLE_FENCE,
                ItemTypes.JUNGLE_FENCE_GATE, ItemTypes.JUNGLE_PLANKS, ItemTypes.JUNGLE_PRESSURE_PLATE, ItemTypes.JUNGLE_SHELF,
                ItemTypes.JUNGLE_STAIRS, ItemTypes.JUNGLE_TRAPDOOR, ItemTypes.LADDER, ItemTypes.LOOM, ItemTypes.MANGROVE_DOUBLE_SLAB,
                ItemTypes.MANGROVE_FENCE, ItemTypes.MANGROVE_FENCE_GATE, ItemTypes.MANGROVE_PLANKS,
                ItemTypes.MANGROVE_PRESSURE_PLATE, ItemTypes.MANGROVE_SHELF, ItemTypes.MANGROVE_STAIRS,
                ItemTypes.MANGROVE_TRAPDOOR, ItemTypes.NOTEBLOCK, ItemTypes.OAK_DOUBLE_SLAB, ItemTypes.OAK_FENCE,
                ItemTypes.OAK_PLANKS, ItemTypes.OAK_SHELF, ItemTypes.OAK_STAIRS, ItemTypes.PALE_OAK_DOUBLE_SLAB,
                ItemTypes.PALE_OAK_FENCE, ItemTypes.PALE_OAK_FENCE_GATE, ItemTypes.PALE_OAK_PLANKS, ItemTypes.PALE_OAK_PRESSURE_PLATE,
                ItemTypes.PALE_OAK_SHELF, ItemTypes.PALE_OAK_STAIRS, ItemTypes.PALE_OAK_TRAPDOOR, ItemTypes.POPLAR_DOUBLE_SLAB,
                ItemTypes.POPLAR_FENCE, ItemTypes.POPLAR_FENCE_GATE, ItemTypes.POPLAR_PLANKS, ItemTypes.POPLAR_PRESSURE_PLATE,
                ItemTypes.POPLAR_SHELF, ItemTypes.POPLAR_STAIRS, ItemTypes.POPLAR_TRAPDOOR, ItemTypes.SMITHING_TABLE,
                ItemTypes.SPRUCE_DOUBLE_SLAB, ItemTypes.SPRUCE_FENCE, ItemTypes.SPRUCE_FENCE_GATE, ItemTypes.SPRUCE_PLANKS,
                ItemTypes.SPRUCE_PRESSURE_PLATE, ItemTypes.SPRUCE_SHELF, ItemTypes.SPRUCE_STAIRS, ItemTypes.SPRUCE_TRAPDOOR,
                ItemTypes.STRIPPED_BAMBOO_BLOCK, ItemTypes.TRAPDOOR, ItemTypes.TRAPPED_CHEST, ItemTypes.WOODEN_PRESSURE_PLATE);
        configureFuel(registry, 800, ItemTypes.ACACIA_HANGING_SIGN, ItemTypes.BAMBOO_HANGING_SIGN, ItemTypes.BIRCH_HANGING_SIGN,
                ItemTypes.CHERRY_HANGING_SIGN, ItemTypes.DARK_OAK_HANGING_SIGN, ItemTypes.JUNGLE_HANGING_SIGN,
                ItemTypes.MANGROVE_HANGING_SIGN, ItemTypes.OAK_HANGING_SIGN, ItemTypes.PALE_OAK_HANGING_SIGN,
                ItemTypes.POPLAR_HANGING_SIGN, ItemTypes.SPRUCE_HANGING_SIGN);
        configureFuel(registry, 1200, ItemTypes.ACACIA_BOAT, ItemTypes.ACACIA_CHEST_BOAT, ItemTypes.BAMBOO_CHEST_RAFT,
                ItemTypes.BAMBOO_RAFT, ItemTypes.BIRCH_BOAT, ItemTypes.BIRCH_CHEST_BOAT, ItemTypes.CHERRY_BOAT,
                ItemTypes.CHERRY_CHEST_BOAT, ItemTypes.DARK_OAK_BOAT, ItemTypes.DARK_OAK_CHEST_BOAT, ItemTypes.JUNGLE_BOAT,
                ItemTypes.JUNGLE_CHEST_BOAT, ItemTypes.MANGROVE_BOAT, ItemTypes.MANGROVE_CHEST_BOAT, ItemTypes.OAK_BOAT,
                ItemTypes.OAK_CHEST_BOAT, ItemTypes.PALE_OAK_BOAT, ItemTypes.PALE_OAK_CHEST_BOAT, ItemTypes.POPLAR_BOAT,
                ItemTypes.POPLAR_CHEST_BOAT, ItemTypes.SPRUCE_BOAT, ItemTypes.SPRUCE_CHEST_BOAT);
        // CHARCOAL is both a result (see EXPERIENCE_BY_RESULT) and a fuel; at 1600 ticks it equals
        // eight times FURNACE_COOK_TICKS, and COAL shares that value.
        configureFuel(registry, 1600, ItemTypes.CHARCOAL, ItemTypes.COAL);
        configureFuel(registry, 2400, ItemTypes.BLAZE_ROD);
        configureFuel(registry, 4000, ItemTypes.DRIED_KELP_BLOCK);
        // COAL_BLOCK at 16000 is ten times the 1600 given to COAL.
        configureFuel(registry, 16000, ItemTypes.COAL_BLOCK);
        // The longest duration here: 20000 ticks, 100 times FURNACE_COOK_TICKS.
        configureFuel(registry, 20000, ItemTypes.LAVA_BUCKET);
    }

    /**
     * Returns the shared unmodifiable list itself, not a copy, so repeated calls give the same
     * instance.
     */
    public List<ItemType> charcoalInputs() {
        return CHARCOAL_INPUTS;
    }

    /**
     * Looks up the experience for a smelted result, falling back to DEFAULT_EXPERIENCE; for
     * example IRON_INGOT gives 0.7f, while STICK, which is not in the map, gives 0.1f.
     */
    public float experience(ItemType result) {
        return EXPERIENCE_BY_RESULT.getOrDefault(result, DEFAULT_EXPERIENCE);
    }

    /**
     * An empty items array leaves the loop with nothing to do, so the registry is not touched.
     */
    private void configureFuel(CloudItemRegistry registry, int ticks, ItemType... items) {
        // The lambda captures ticks once, so a single handler instance that always returns the
        // same value is shared by every item in this call.
        IntTypeHandler duration = () -> ticks;
        for (ItemType item : items) {
            // Each item is configured separately; the FUEL_DURATION setting goes onto whatever
            // configure returns for that item.
            registry.configure(item)
                    .set(ItemBehaviors.FUEL_DURATION, duration);
        }
    }

}
