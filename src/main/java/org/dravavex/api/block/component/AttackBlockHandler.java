package org.dravavex.api.block.component;

import org.dravavex.api.block.Block;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

@FunctionalInterface
public interface AttackBlockHandler {
    /**
     * A player hits the block's face; true when the hit was taken, so the block is not mined.
     */
    boolean execute(Block block, Player player, Direction face);
}
