package org.dravavex.api.inventory.view;

import org.dravavex.api.item.ItemStack;

/**
 * The off hand slot of an entity.
 */
public interface OffhandView extends SlotGroup {

    ItemStack getOffhandItem();

    void setOffhandItem(ItemStack item);
}
