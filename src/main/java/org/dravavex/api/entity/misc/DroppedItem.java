package org.dravavex.api.entity.misc;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;

/**
 * An item lying in a level.
 */
public interface DroppedItem extends Entity {

    ItemStack getItem();

    void setItem(ItemStack item);
}
