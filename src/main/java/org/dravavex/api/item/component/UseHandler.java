package org.dravavex.api.item.component;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;

/**
 * Using the held item in the air; the result replaces the held stack.
 */
@FunctionalInterface
public interface UseHandler {

    ItemStack execute(ItemStack item, Entity user);
}
