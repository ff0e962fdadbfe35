package org.dravavex.api.inventory;

import org.dravavex.api.item.ItemStack;

/**
 * A fixed number of slots, each holding an item stack or nothing.
 */
public interface ItemContainer {

    int size();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    /**
     * The items of every slot, in slot order.
     */
    ItemStack[] getContents();

    void clear();

    boolean isEmpty();
}
