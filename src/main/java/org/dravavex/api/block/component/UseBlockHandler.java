package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

@FunctionalInterface
public interface UseBlockHandler {

    /**
     * The block is used on the face with the item held; true when the use was handled.
     */
    boolean execute(Block block, @Nullable Player player, Direction face, ItemStack item);
}
