package org.dravavex.api.inventory.view;

import org.dravavex.api.item.ItemStack;

/**
 * The four armor slots of an entity: head, chest, legs and feet.
 */
public interface ArmorView extends SlotGroup {

    int size();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    default ItemStack getHelmet() {
        return getItem(0);
    }
}
