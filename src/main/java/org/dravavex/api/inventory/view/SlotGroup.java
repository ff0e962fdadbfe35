package org.dravavex.api.inventory.view;

import org.dravavex.api.item.ItemStack;

/**
 * A group of slots as a screen shows them.
 */
public interface SlotGroup {

    int size();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);
}
