package org.dravavex.api.entity.misc;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;

/**
 * Drops an item after a while, as trial spawners do.
 */
public interface OminousItemSpawner extends Entity {

    ItemStack getItem();

    void setItem(ItemStack item);
}
