package org.dravavex.api.blockentity;

import org.dravavex.api.item.ItemStack;

/**
 * An item frame or glow item frame: the item in it and how it is turned.
 */
public interface ItemFrame extends BlockEntity {

    ItemStack getItem();

    void setItem(ItemStack item);

    /**
     * 0 to 7, in eighths of a turn.
     */
    int getItemRotation();

    void setItemRotation(int rotation);

    /**
     * The chance, 0 to 1, that the item drops when it comes out of the frame.
     */
    float getItemDropChance();

    /**
     * Whether the frame can be neither broken nor changed by players.
     */
    boolean isFixed();
}
