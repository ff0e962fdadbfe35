package org.dravavex.api.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;

@FunctionalInterface
public interface PlacementStateHandler {
    /**
     * The state to place at {@code block}, the position the placement goes to, against the clicked
     * {@code face}; null refuses the placement.
     */
    @Nullable BlockState execute(BlockState state, Block block, @Nullable Player player, Direction face, Vector3f clickPosition);
}
