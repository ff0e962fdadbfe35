/*
 * Decides what a grindstone yields from its two slots and how much experience grinding returns.
 * `calculate` rejects any stack of more than one item, grinds a lone item, repairs two damageable
 * items of one type by pooling their durability, or merges two equal enchanted stackable items
 * into a stack of two. Each accepted case ends in `strip`, which keeps only the curses gathered
 * from both items. `experienceCost` sums the minimum-cost values of every non-curse enchantment on
 * both inputs, and max damage and max stack size come from item behaviors looked up in the item
 * registry.
 */
package org.dravavex.server.container.grindstone;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.component.IntItemHandler;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * Calculates grindstone results and strips non-curse enchantments from them.
 */
@UtilityClass
public class GrindstoneResultCalculator {

    public boolean accepts(ItemStack item) {
        // An empty stack passes so a slot can be cleared; any other item must carry enchantments
        // or a positive repair cost, or be damageable.
        return item.isEmpty() || needsGrinding(item) || isDamageable(item);
    }

    /**
     * Empty if the inputs are invalid.
     */
    public ItemStack calculate(ItemStack input, ItemStack additional) {
        // Both slots therefore hold at most one item, so the merge case below always builds its
        // count of two from two single items.
        if (input.getCount() > 1 || additional.getCount() > 1) {
            return ItemStack.EMPTY;
        }
        if (input.isEmpty() || additional.isEmpty()) {
            // With one slot empty the other item is ground alone; if both are empty, source is the
            // empty additional item, which never needs grinding.
            ItemStack source = input.isEmpty() ? additional : input;
            return needsGrinding(source) ? strip(source, ItemStack.EMPTY) : ItemStack.EMPTY;
        }

        if (input.getType() != additional.getType()) {
            return ItemStack.EMPTY;
        }

        // A damageable, breakable input is repaired by combining the durability of both items.
        int maxDamage = maxDamage(input);
        if (maxDamage > 0 && !input.isUnbreakable()) {
            int additionalMaxDamage = maxDamage(additional);
            int resultMaxDamage = Math.max(maxDamage, additionalMaxDamage);
            // Long arithmetic keeps the pooled durability from overflowing. Example: both max 100,
            // input damage 60, additional damage 70, so remaining = 40 + 30 + 100 / 20 = 75 and
            // result damage = 100 - 75 = 25.
            long remaining = maxDamage - (long) input.getDamage()
                    + additionalMaxDamage - (long) additional.getDamage()
                    + resultMaxDamage / 20;
            // If the pooled durability exceeds the max, damage clamps to 0; it never goes below 0
            // or above the result max.
            int resultDamage = Math.clamp(resultMaxDamage - remaining, 0, resultMaxDamage);
            return strip(input.withDamage(resultDamage), additional);
        }

        // Two equal, stackable, enchanted items become a stack of two.
        int maxStackSize = CloudItemRegistry.get().<IntItemHandler>requireComponent(
                input.getType(),
                ItemBehaviors.GET_MAX_STACK_SIZE
        ).execute(input);
        // Only reached for items that are not damageable or are unbreakable, and only when the two
        // stacks compare equal and carry enchantments.
        if (maxStackSize >= 2 && input.equals(additional) && !enchantments(input).isEmpty()) {
            return strip(input.withCount(2), additional);
        }

        return ItemStack.EMPTY;
    }

    /**
     * Experience returned for the non-curse enchantments removed from both inputs.
     */
    public int experienceCost(ItemStack input, ItemStack additional) {
        // Each per-item cost is already capped at Integer.MAX_VALUE, so their long sum cannot
        // overflow before the final cap.
        return (int) Math.min(Integer.MAX_VALUE, experienceCost(input) + experienceCost(additional));
    }

    private long experienceCost(ItemStack item) {
        long experienceCost = 0;
        for (Enchantment enchantment : enchantments(item).values()) {
            if (enchantment.type().cursed()) {
                continue;
            }

            // Cost per enchantment is base plus (level - 1) times the per-level step; with base 1
            // and step 11, level 3 adds 23.
            experienceCost += enchantment.type().minCost().base()
                    + (long) (enchantment.level() - 1) * enchantment.type().minCost().perLevelAboveFirst();
            if (experienceCost >= Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            }
        }
        return experienceCost;
    }

    private ItemStack strip(ItemStack input, ItemStack additional) {
        // Insertion order keeps curses in first-seen order, and putIfAbsent lets the input's curse
        // win over the additional item's curse of the same type.
        Map<EnchantmentType, Enchantment> curses = new LinkedHashMap<>();
        collectCurses(input, curses);
        collectCurses(additional, curses);

        ItemStackBuilder result = input.toBuilder();
        if (curses.isEmpty()) {
            // With no curses left the item loses all enchantments and its repair cost drops to 0.
            result.removeData(ItemDataComponents.ENCHANTMENTS)
                    .setData(ItemDataComponents.REPAIR_COST, 0);
            if (input.getType() == ItemTypes.ENCHANTED_BOOK) {
                result.itemType(ItemTypes.BOOK);
            }
        } else {
            // Repair cost becomes 2^n - 1 for n curses, e.g. 3 for two curses; the cap at 31 keeps
            // the value within int range.
            int repairCost = (int) ((1L << Math.min(31, curses.size())) - 1);
            result.setData(ItemDataComponents.ENCHANTMENTS, curses)
                    .setData(ItemDataComponents.REPAIR_COST, repairCost);
        }
        return result.build();
    }

    private void collectCurses(ItemStack item, Map<EnchantmentType, Enchantment> curses) {
        for (Enchantment enchantment : enchantments(item).values()) {
            if (enchantment.type().cursed()) {
                curses.putIfAbsent(enchantment.type(), enchantment);
            }
        }
    }

    private Map<EnchantmentType, Enchantment> enchantments(ItemStack item) {
        return item.getOrDefault(ItemDataComponents.ENCHANTMENTS, Map.of());
    }

    private boolean needsGrinding(ItemStack item) {
        if (item.isEmpty()) {
            return false;
        }

        Integer repairCost = item.get(ItemDataComponents.REPAIR_COST);
        // With no stored repair cost, a damageable item counts as needing grinding; a stored cost
        // counts only when positive.
        return !enchantments(item).isEmpty()
                || (repairCost == null ? isDamageable(item) : repairCost > 0);
    }

    private boolean isDamageable(ItemStack item) {
        return !item.isUnbreakable() && maxDamage(item) > 0;
    }

    private int maxDamage(ItemStack item) {
        return CloudItemRegistry.get().<IntItemHandler>requireComponent(
                item.getType(),
                ItemBehaviors.GET_MAX_DAMAGE
        ).execute(item);
    }
}
