package org.dravavex.api.block.component;

import java.util.List;

import org.dravavex.api.block.Block;
import org.dravavex.api.item.ItemStack;

@FunctionalInterface
public interface BlockLootHandler {

    /**
     * The items the block drops when broken.
     */
    List<ItemStack> execute(Block block, LootContext context);
}
