package org.dravavex.api.item.component;

import java.util.Optional;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.item.ItemStack;

/**
 * The block state an item places, if any.
 */
@FunctionalInterface
public interface BlockItemHandler {

    Optional<BlockState> execute(ItemStack item);
}
