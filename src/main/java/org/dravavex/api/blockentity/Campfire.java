package org.dravavex.api.blockentity;

import org.dravavex.api.item.ItemStack;

/**
 * A campfire, cooking up to four single items.
 */
public interface Campfire extends BlockEntity {

    ItemStack getItem(int slot);

    /**
     * Puts one item with a campfire recipe in the slot, or empties it.
     */
    void setItem(int slot, ItemStack item);
}
