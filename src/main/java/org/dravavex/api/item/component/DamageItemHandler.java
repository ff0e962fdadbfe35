package org.dravavex.api.item.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * Wears the item by an amount of durability; the result is the item that stays, empty once it breaks.
 */
@FunctionalInterface
public interface DamageItemHandler {

    ItemStack execute(ItemStack item, int amount, @Nullable Player player);
}
