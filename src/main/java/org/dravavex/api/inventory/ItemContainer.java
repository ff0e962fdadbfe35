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
     * The most items the slot holds, whatever the item.
     */
    default int getMaxStackSize(int slot) {
        return 64;
    }

    /**
     * The items of every slot, in slot order.
     */
    default ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[this.size()];
        for (int slot = 0; slot < contents.length; slot++) {
            contents[slot] = this.getItem(slot);
        }
        return contents;
    }

    default void clear() {
        for (int slot = 0; slot < this.size(); slot++) {
            this.setItem(slot, ItemStack.EMPTY);
        }
    }

    default boolean isEmpty() {
        for (int slot = 0; slot < this.size(); slot++) {
            if (!this.getItem(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
