package org.dravavex.api.item.component;

import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.item.ItemStack;

/**
 * Whether the item can carry the enchantment.
 */
@FunctionalInterface
public interface EnchantItemHandler {

    boolean execute(ItemStack item, EnchantmentType enchantment);
}
