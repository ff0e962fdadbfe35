package org.dravavex.api.item.component;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;

/**
 * The end of using an item over time, such as eating; the result replaces the held stack.
 */
@FunctionalInterface
public interface FinishUseHandler {

    ItemStack execute(ItemStack item, Entity user);
}
