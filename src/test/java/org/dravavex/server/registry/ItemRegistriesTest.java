/*
 * Tests the server's registries end to end. Item stacks go through ItemStackNbtCodec and back,
 * including the ink sac id mapping for black dye, potions, banners and a filled map written by
 * FilledMapItemSerializer. The recipe registry is checked for cooking matches by block id and for
 * stonecutting lookups. Fuel durations are read from the item registry, and enchanting table
 * offers are checked against cost ranges and applicability rules. Each test reads the singletons
 * returned by the registries' get() methods, so the results depend on what those shared instances
 * hold.
 */
package org.dravavex.server.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentTypes;
import org.dravavex.api.inventory.view.EnchantmentOffer;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.data.BannerData;
import org.dravavex.api.map.MapScale;
import org.dravavex.api.potion.PotionTypes;
import org.dravavex.api.util.data.BannerPattern;
import org.dravavex.api.util.data.DyeColor;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.crafting.CloudCookingRecipe;
import org.dravavex.server.crafting.CloudStonecuttingRecipe;
import org.dravavex.server.enchantment.TableEnchantments;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.item.serializer.FilledMapItemSerializer;
import org.dravavex.server.map.CloudMapView;
import org.junit.jupiter.api.Test;

/**
 * Items, recipes and the enchanting table through the registries the server makes.
 */
class ItemRegistriesTest {

    /**
     * Shared by every test in the class; fuel() reads through it.
     */
    private static final CloudItemRegistry ITEMS = CloudItemRegistry.get();

    @Test
    void stacksReadBackFromTheirNbt() {
        ItemStack sword = ItemStack.builder(ItemTypes.DIAMOND_SWORD).setData(ItemDataComponents.CUSTOM_NAME, "Edge")
                .setData(ItemDataComponents.ENCHANTMENTS, Map.of(EnchantmentTypes.SHARPNESS, new Enchantment(EnchantmentTypes.SHARPNESS, 3)))
                .build().withDamage(12);
        // Equality after the round trip shows that the name, the enchantment map and the damage
        // all survive serialization.
        assertEquals(sword, ItemStackNbtCodec.deserializeItem(ItemStackNbtCodec.serializeItem(sword)));

        // A black dye is stored under the ink sac's id and reads back as one.
        NbtMap dye = ItemStackNbtCodec.serializeItem(ItemStack.builder(ItemTypes.BLACK_DYE).amount(5)
                .setData(ItemDataComponents.COLOR, DyeColor.BLACK).build());
        assertEquals("minecraft:ink_sac", dye.getString("Name"));
        // The stack reads back as an ink sac with the colour kept, not as the black dye that was
        // written.
        assertEquals(ItemStack.builder(ItemTypes.INK_SAC).amount(5).setData(ItemDataComponents.COLOR, DyeColor.BLACK).build(),
                ItemStackNbtCodec.deserializeItem(dye));
        // A dye made from its type alone carries its type's colour.
        ItemStack lapis = ItemStack.from(ItemTypes.LAPIS_LAZULI);
        assertEquals(DyeColor.BLUE, lapis.get(ItemDataComponents.COLOR));
        assertEquals(lapis, ItemStackNbtCodec.deserializeItem(ItemStackNbtCodec.serializeItem(lapis)));

        // A potion and a patterned banner keep what their meta and tags hold.
        ItemStack potion = ItemStack.builder(ItemTypes.SPLASH_POTION).setData(ItemDataComponents.POTION_TYPE, PotionTypes.LONG_INVISIBILITY).build();
        assertEquals(potion, ItemStackNbtCodec.deserializeItem(ItemStackNbtCodec.serializeItem(potion)));
        ItemStack banner = ItemStack.builder(ItemTypes.BANNER).setData(ItemDataComponents.COLOR, DyeColor.RED)
                .setData(ItemDataComponents.BANNER_DATA, BannerData.of(0, DyeColor.RED,
                        List.of(new BannerPattern(BannerPattern.Type.BORDER, DyeColor.BLUE)))).build();
        assertEquals(banner, ItemStackNbtCodec.deserializeItem(ItemStackNbtCodec.serializeItem(banner)));

        // The view's first argument, 7, is the id the lookup below answers for.
        var lockedMap = new CloudMapView(7, null, 0, 0, MapScale.CLOSEST, true, true);
        // The lookup returns the view only for id 7 and empty for any other id.
        var maps = new FilledMapItemSerializer(id -> id == 7 ? Optional.of(lockedMap) : Optional.empty());
        ItemStack map = ItemStack.builder(ItemTypes.FILLED_MAP).setData(ItemDataComponents.MAP_ID, 7L).build();
        NbtMapBuilder tag = NbtMap.builder();
        maps.serialize(map, tag);
        // The serializer reports aux value 6 for this stack, and the same 6 is passed back in as
        // the short argument when the item is read below.
        assertEquals(6, maps.getAuxValue(map));
        assertEquals(1, tag.build().getByte("map_display_players"));
        // Reading from the id, aux value, amount 1 and the written tag must rebuild a stack equal
        // to the original, including map id 7.
        assertEquals(map, ItemStackNbtCodec.deserializeItem(ItemTypes.FILLED_MAP.getId(), (short) 6, 1, tag.build()));
    }

    @Test
    void beefCooksInAFurnaceAndOnACampfireAndStoneIsCut() {
        CloudRecipeRegistry recipes = CloudRecipeRegistry.get();
        ItemStack beef = ItemStack.from(ItemTypes.BEEF, 3);
        // Matching is keyed by input and block id; a stack of 3 still matches, so the amount is
        // not part of the key.
        CloudCookingRecipe furnace = recipes.matchCookingRecipe(beef, BlockTypes.FURNACE.getId());
        assertEquals(ItemStack.from(ItemTypes.COOKED_BEEF), furnace.getResult());
        assertEquals(200, furnace.getCookingTime());
        assertEquals(0.35f, furnace.getExperience());
        // The matched recipe can also be fetched by its id, and the same instance comes back.
        assertSame(furnace, recipes.getRecipe(furnace.getId()));
        // The same input gives a separate recipe on a campfire, with a cooking time of 600 against
        // the furnace's 200.
        assertEquals(600, recipes.matchCookingRecipe(beef, BlockTypes.CAMPFIRE.getId()).getCookingTime());
        // A block with no recipe for this input gives null rather than an exception.
        assertNull(recipes.matchCookingRecipe(beef, BlockTypes.BLAST_FURNACE.getId()));
        assertEquals(ItemStack.from(ItemTypes.CHARCOAL),
                recipes.matchCookingRecipe(ItemStack.from(ItemTypes.OAK_LOG), BlockTypes.FURNACE.getId()).getResult());

        ItemStack stone = ItemStack.from(ItemTypes.STONE, 4);
        // Stone can have several stonecutting results; orElseThrow fails the test if none of them
        // is stone bricks.
        CloudStonecuttingRecipe bricks = recipes.getStonecuttingRecipes(stone).stream()
                .filter(recipe -> recipe.getResult().getType() == ItemTypes.STONE_BRICKS).findFirst().orElseThrow();
        assertSame(bricks, recipes.getRecipeFromNetId(bricks.getNetId()));
        assertTrue(recipes.matchesStonecuttingInput(bricks, stone));
        // An input with no recipes gives an empty list, not null.
        assertTrue(recipes.getStonecuttingRecipes(beef).isEmpty());
    }

    @Test
    void coalPlanksAndTheOakButtonBurn() {
        // Expected values in order: coal 1600, oak planks 300, wooden button 100.
        assertEquals(List.of(1600, 300, 100), List.of(fuel(ItemTypes.COAL), fuel(ItemTypes.OAK_PLANKS), fuel(ItemTypes.WOODEN_BUTTON)));
    }

    @Test
    void fifteenBookshelvesGiveThreeOffersWithinTheTablesRules() {
        ItemStack sword = ItemStack.from(ItemTypes.DIAMOND_SWORD);
        List<EnchantmentOffer> offers = TableEnchantments.generate(sword, 15, 1234);
        // The same arguments must give an equal list, so generation is deterministic for a given
        // stack, shelf count and third argument.
        assertEquals(offers, TableEnchantments.generate(sword, 15, 1234));
        // With 15 shelves the base cost is 8 to 30: slots cost base/3, base*2/3+1 and 30.
        int[][] costs = {{2, 10}, {6, 21}, {30, 30}};
        // The costs table has three rows, so this loop assumes OFFER_COUNT is at most three.
        for (int slot = 0; slot < TableEnchantments.OFFER_COUNT; slot++) {
            EnchantmentOffer offer = offers.get(slot);
            assertTrue(offer.cost() >= costs[slot][0] && offer.cost() <= costs[slot][1], offer.toString());
            List<Enchantment> enchantments = offer.enchantments();
            for (int i = 0; i < enchantments.size(); i++) {
                Enchantment enchantment = enchantments.get(i);
                assertTrue(CloudEnchantmentRegistry.get().isApplicable(enchantment.type(), sword.getType())
                        && !enchantment.type().treasure() && enchantment.level() <= enchantment.type().maxLevel(), offer.toString());
                // Each enchantment is checked only against the ones after it, so every unordered
                // pair is compared exactly once.
                for (Enchantment other : enchantments.subList(i + 1, enchantments.size())) {
                    assertFalse(enchantment.type().conflictsWith(other.type()), offer.toString());
                }
            }
        }
    }

    private static int fuel(ItemType type) {
        // The component's value is unboxed to int for the comparison above.
        return ITEMS.requireComponent(type, ItemBehaviors.FUEL_DURATION).get();
    }
}
