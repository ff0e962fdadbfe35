/*
 * Produces the three enchanting-table offers for an item from a bookshelf count and a seed.
 * Results repeat for the same item, count, seed and registry contents. Costs come from one Random
 * seeded with the seed, and each offer's enchantments come from its own Random seeded with seed
 * plus the offer index. select turns a cost into a list of enchantments and uses weightedChoice
 * for each rarity-weighted pick; slots without an offer stay null.
 */
package org.dravavex.server.enchantment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.inventory.view.EnchantmentOffer;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.server.registry.CloudEnchantmentRegistry;
import org.dravavex.server.registry.CloudItemRegistry;

@UtilityClass
public class TableEnchantments {

    public static final int OFFER_COUNT = 3;
    public static final int MAX_BOOKSHELVES = 15;

    public static List<@Nullable EnchantmentOffer> generate(ItemStack item, int bookshelves, int seed) {
        // Starts as three nulls; a slot is filled only when it yields an offer.
        List<@Nullable EnchantmentOffer> offers = new ArrayList<>(Collections.nCopies(OFFER_COUNT, null));
        // Empty items, stacks larger than one and already enchanted items get no offers.
        if (item.isEmpty() || item.getCount() != 1 || !item.getOrDefault(ItemDataComponents.ENCHANTMENTS, Map.of()).isEmpty()) {
            return offers;
        }
        CloudItemRegistry items = CloudItemRegistry.get();
        int enchantability = items.requireComponent(item.getType(), ItemBehaviors.GET_ENCHANTABILITY).execute(item);
        if (enchantability <= 0) {
            return offers;
        }
        CloudEnchantmentRegistry enchantments = CloudEnchantmentRegistry.get();
        // Treasure and curse enchantments are excluded, and books skip the per-item check. Sorting
        // by serialized id keeps the order, and so the picks for a seed, independent of registry
        // iteration order.
        List<EnchantmentType> eligible = enchantments.values().stream()
            .filter(enchantment -> !enchantment.treasure() && !enchantment.cursed())
            .filter(enchantment -> item.getType() == ItemTypes.BOOK ||
                items.requireComponent(item.getType(), ItemBehaviors.CAN_ENCHANT_WITH).execute(item, enchantment))
            .sorted(Comparator.comparingInt(enchantments::getSerializedId))
            .toList();
        // Counts above the cap are treated as 15, negatives as 0.
        int power = Math.clamp(bookshelves, 0, MAX_BOOKSHELVES);
        var costRandom = new Random(seed);
        for (int offer = 0; offer < OFFER_COUNT; offer++) {
            // base ranges from 1 + power/2 to 8 + power/2 + power; at 15 shelves that is 8 to 30.
            int base = costRandom.nextInt(8) + 1 + (power / 2) + costRandom.nextInt(power + 1);
            // At 15 shelves with base 30, the costs are max(10, 1) = 10, 20 + 1 = 21 and max(30,
            // 30) = 30.
            int cost = switch (offer) {
                case 0 -> Math.max(base / 3, 1);
                case 1 -> (base * 2 / 3) + 1;
                default -> Math.max(base, power * 2);
            };
            // A slot needs a cost of at least its position; with no shelves and base 1, slot two
            // costs 1 and slot three costs max(1, 0) = 1, so both are skipped.
            if (cost < offer + 1) {
                continue;
            }
            // A separate Random per offer keeps how many draws one offer uses from shifting the
            // others.
            List<Enchantment> selected = select(item, eligible, enchantability, cost, new Random(seed + offer));
            if (!selected.isEmpty()) {
                offers.set(offer, new EnchantmentOffer(cost, selected));
            }
        }
        return offers;
    }

    private static List<Enchantment> select(ItemStack item, List<EnchantmentType> eligible, int enchantability, int cost, Random random) {
        // Adds two draws in 0..enchantability/4 to cost + 1; cost 30 with enchantability 10 gives
        // 31 to 35.
        int modified = cost + 1 + random.nextInt(enchantability / 4 + 1) + random.nextInt(enchantability / 4 + 1);
        // variance lies in [-0.15, 0.15), so 33 with +0.1 becomes round(36.3) = 36, never below 1.
        float variance = (random.nextFloat() + random.nextFloat() - 1.0F) * 0.15F;
        modified = Math.max(1, Math.round(modified + modified * variance));
        List<Enchantment> available = new ArrayList<>();
        for (EnchantmentType type : eligible) {
            // Each type contributes at most its highest level whose cost window contains the
            // modified value.
            for (int level = type.maxLevel(); level > 0; level--) {
                if (modified >= type.minModifiedCost(level) && modified <= type.maxModifiedCost(level)) {
                    available.add(new Enchantment(type, level));
                    break;
                }
            }
        }
        List<Enchantment> selected = new ArrayList<>();
        if (available.isEmpty()) {
            return selected;
        }
        selected.add(weightedChoice(available, random));
        // Each extra pick happens while a roll in 0..49 is at most modified; at 36 that is 37 in
        // 50, and after halving to 18 it is 19 in 50.
        while (random.nextInt(50) <= modified) {
            Enchantment last = selected.getLast();
            // Candidates conflicting with the latest pick are removed before the next draw.
            available.removeIf(candidate -> last.type().conflictsWith(candidate.type()));
            if (available.isEmpty()) {
                break;
            }
            selected.add(weightedChoice(available, random));
            modified /= 2;
        }
        // Books drop one random pick when they have more than one.
        if (item.getType() == ItemTypes.BOOK && selected.size() > 1) {
            selected.remove(random.nextInt(selected.size()));
        }
        // Moves a random pick to index 0; with one pick this draws 0 and swaps nothing.
        Collections.swap(selected, 0, random.nextInt(selected.size()));
        return selected;
    }

    /**
     * Subtracts weights in list order until the roll goes negative; weights 10, 5, 1 with a roll
     * of 12 land on the second. The total must be positive for nextInt.
     */
    private static Enchantment weightedChoice(List<Enchantment> candidates, Random random) {
        int total = candidates.stream().mapToInt(enchantment -> enchantment.type().rarity().getWeight()).sum();
        int choice = random.nextInt(total);
        for (Enchantment candidate : candidates) {
            choice -= candidate.type().rarity().getWeight();
            if (choice < 0) {
                return candidate;
            }
        }
        // Only reached if the weights sum does not match the loop's subtractions.
        throw new AssertionError("No weighted enchantment selected");
    }
}
