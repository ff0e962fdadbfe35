package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.item.ItemStack;

/**
 * The item a player picks from the block; empty for none.
 */
@FunctionalInterface
public interface PickBlockHandler {
    ItemStack execute(Block block);
}
