package org.dravavex.api.inventory.view;

import org.dravavex.api.item.ItemStack;

/**
 * A player's inventory: its slots and the slot of the hotbar held.
 */
public interface PlayerInventoryView extends SlotGroup {

    int getSelectedSlot();

    ItemStack getSelectedItem();

    void setSelectedItem(ItemStack item);

    /**
     * Adds the items where they fit; what does not is given back.
     */
    ItemStack[] addItem(ItemStack... items);

    boolean contains(ItemStack item);
}
