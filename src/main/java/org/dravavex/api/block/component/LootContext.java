package org.dravavex.api.block.component;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;

/**
 * What a block is broken with: the entity breaking it, if any, and the item used.
 */
public record LootContext(@Nullable Entity entity, ItemStack tool) {

    /**
     * The level of the enchantment on the tool, 0 without it.
     */
    public int enchantmentLevel(EnchantmentType type) {
        Enchantment enchantment = this.tool.getOrDefault(ItemDataComponents.ENCHANTMENTS, Map.of()).get(type);
        return enchantment == null ? 0 : enchantment.level();
    }
}
