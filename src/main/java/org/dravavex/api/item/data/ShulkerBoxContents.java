package org.dravavex.api.item.data;

import java.util.Map;

import org.dravavex.api.item.ItemStack;

/**
 * The items of a shulker box item, by slot.
 */
public record ShulkerBoxContents(Map<Integer, ItemStack> items) {

    public ShulkerBoxContents {
        items = Map.copyOf(items);
    }
}
