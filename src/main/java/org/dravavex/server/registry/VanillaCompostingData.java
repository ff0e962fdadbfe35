/*
 * Sets the composting chance behaviour on each listed item in a registry, grouping the items into
 * five tiers of 30, 50, 65, 85 and 100. The public configure walks the tiers in ascending order
 * and hands each tier to the private overload, which writes the same chance onto every item it
 * receives. The caller supplies the registry, and it is only written to through its per-item
 * configure call.
 */
package org.dravavex.server.registry;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;

// Vanilla composting chances (in percent) per item.
@UtilityClass
public final class VanillaCompostingData {

    /**
     * Each item should appear in just one tier; if it were listed twice, the later tier's set call
     * would run after the earlier one.
     */
    public static void configure(CloudItemRegistry registry) {
        // This is the lowest tier, mostly leaves, saplings, seeds and small grasses, each given a
        // chance of 30.
        configure(registry, 30,
                ItemTypes.ACACIA_LEAVES, ItemTypes.ACACIA_SAPLING, ItemTypes.AZALEA_LEAVES,
                ItemTypes.BEETROOT_SEEDS, ItemTypes.BIRCH_LEAVES, ItemTypes.BIRCH_SAPLING,
                ItemTypes.BUSH, ItemTypes.CACTUS_FLOWER, ItemTypes.CHERRY_LEAVES,
                ItemTypes.CHERRY_SAPLING, ItemTypes.DARK_OAK_LEAVES, ItemTypes.DARK_OAK_SAPLING,
                ItemTypes.DRIED_KELP, ItemTypes.FIREFLY_BUSH, ItemTypes.GLOW_BERRIES,
                ItemTypes.GRASS_BLOCK, ItemTypes.HANGING_ROOTS, ItemTypes.JUNGLE_LEAVES,
                ItemTypes.JUNGLE_SAPLING, ItemTypes.KELP, ItemTypes.LEAF_LITTER,
                ItemTypes.MANGROVE_LEAVES, ItemTypes.MANGROVE_PROPAGULE, ItemTypes.MANGROVE_ROOTS,
                ItemTypes.MELON_SEEDS, ItemTypes.MOSS_CARPET, ItemTypes.OAK_LEAVES,
                ItemTypes.OAK_SAPLING, ItemTypes.ORANGE_POPLAR_LEAVES, ItemTypes.PALE_HANGING_MOSS,
                ItemTypes.PALE_MOSS_CARPET, ItemTypes.PALE_OAK_LEAVES, ItemTypes.PALE_OAK_SAPLING,
                ItemTypes.PINK_PETALS, ItemTypes.PITCHER_POD, ItemTypes.POPLAR_SAPLING,
                ItemTypes.PUMPKIN_SEEDS, ItemTypes.RED_POPLAR_LEAVES, ItemTypes.RED_SHRUB,
                ItemTypes.SEAGRASS, ItemTypes.SHORT_DRY_GRASS, ItemTypes.SHORT_GRASS,
                ItemTypes.SMALL_DRIPLEAF_BLOCK, ItemTypes.SPRUCE_LEAVES, ItemTypes.SPRUCE_SAPLING,
                ItemTypes.SWEET_BERRIES, ItemTypes.TALL_DRY_GRASS, ItemTypes.TORCHFLOWER_SEEDS,
                ItemTypes.WHEAT_SEEDS, ItemTypes.WILDFLOWERS, ItemTypes.YELLOW_POPLAR_LEAVES);

        // A chance of 50 goes to vines, sugar cane, cactus, the dried kelp block and similar
        // plants.
        configure(registry, 50,
                ItemTypes.AZALEA_LEAVES_FLOWERED, ItemTypes.CACTUS, ItemTypes.DRIED_KELP_BLOCK,
                ItemTypes.GLOW_LICHEN, ItemTypes.MELON_SLICE, ItemTypes.NETHER_SPROUTS,
                ItemTypes.SUGAR_CANE, ItemTypes.TALL_GRASS, ItemTypes.TWISTING_VINES,
                ItemTypes.VINE, ItemTypes.WEEPING_VINES);

        // A chance of 65 goes to the largest tier, mainly flowers, crops and fungi.
        configure(registry, 65,
                ItemTypes.ALLIUM, ItemTypes.APPLE, ItemTypes.AZALEA, ItemTypes.AZURE_BLUET,
                ItemTypes.BEETROOT, ItemTypes.BIG_DRIPLEAF, ItemTypes.BLUE_ORCHID,
                ItemTypes.BROWN_MUSHROOM, ItemTypes.CARROT, ItemTypes.CARVED_PUMPKIN,
                ItemTypes.CLOSED_EYEBLOSSOM, ItemTypes.COCOA_BEANS, ItemTypes.CORNFLOWER,
                ItemTypes.CRIMSON_FUNGUS, ItemTypes.CRIMSON_ROOTS, ItemTypes.DANDELION,
                ItemTypes.FERN, ItemTypes.LARGE_FERN, ItemTypes.LILAC,
                ItemTypes.LILY_OF_THE_VALLEY, ItemTypes.MELON_BLOCK, ItemTypes.MOSS_BLOCK,
                ItemTypes.MUSHROOM_STEM, ItemTypes.NETHER_WART, ItemTypes.OPEN_EYEBLOSSOM,
                ItemTypes.ORANGE_TULIP, ItemTypes.OXEYE_DAISY, ItemTypes.PALE_MOSS_BLOCK,
                ItemTypes.PEONY, ItemTypes.PINK_TULIP, ItemTypes.POPPY,
                ItemTypes.POTATO, ItemTypes.PUMPKIN, ItemTypes.RED_MUSHROOM,
                ItemTypes.RED_TULIP, ItemTypes.ROSE_BUSH, ItemTypes.SEA_PICKLE,
                ItemTypes.SHELF_MUSHROOM, ItemTypes.SHROOMLIGHT, ItemTypes.SPORE_BLOSSOM,
                ItemTypes.SUNFLOWER, ItemTypes.WARPED_FUNGUS, ItemTypes.WARPED_ROOTS,
                ItemTypes.WATERLILY, ItemTypes.WHEAT, ItemTypes.WHITE_TULIP,
                ItemTypes.WITHER_ROSE);

        // A chance of 85 goes to baked foods and dense plant blocks such as hay and wart blocks.
        configure(registry, 85,
                ItemTypes.BAKED_POTATO, ItemTypes.BREAD, ItemTypes.BROWN_MUSHROOM_BLOCK,
                ItemTypes.COOKIE, ItemTypes.FLOWERING_AZALEA, ItemTypes.HAY_BLOCK,
                ItemTypes.NETHER_WART_BLOCK, ItemTypes.PITCHER_PLANT, ItemTypes.RED_MUSHROOM_BLOCK,
                ItemTypes.STRAW_BED, ItemTypes.TORCHFLOWER,
                ItemTypes.WARPED_WART_BLOCK);

        // Only cake and pumpkin pie reach 100, the top of the percent range.
        configure(registry, 100,
                ItemTypes.CAKE, ItemTypes.PUMPKIN_PIE);
    }

    /**
     * The varargs list may be empty, in which case nothing is written. The same int is passed
     * unchanged for every item, so it is not clamped or checked against the 0 to 100 range here.
     */
    private static void configure(CloudItemRegistry registry, int chance, ItemType... items) {
        for (ItemType item : items) {
            // Each item gets its own configure call, so the chance is written per item rather than
            // to a shared group.
            registry.configure(item).set(ItemBehaviors.COMPOSTING_CHANCE, chance);
        }
    }
}
