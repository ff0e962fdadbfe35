package org.dravavex.api.item.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemStack;

/**
 * The slot the item is worn in, null for an item that is not worn.
 */
@FunctionalInterface
public interface EquipmentSlotItemHandler {

    @Nullable EquipmentSlot execute(ItemStack item);
}
