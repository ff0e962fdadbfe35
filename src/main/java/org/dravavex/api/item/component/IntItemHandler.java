/*
 * A function giving an int value for a given item stack.
 */
package org.dravavex.api.item.component;

import org.dravavex.api.item.ItemStack;

@FunctionalInterface
public interface IntItemHandler {

    int execute(ItemStack item);
}
