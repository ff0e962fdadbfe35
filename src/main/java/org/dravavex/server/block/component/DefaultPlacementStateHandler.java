package org.dravavex.server.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;

/**
 * Places the state as it is, a block with a cardinal direction turned to face the player; it never
 * refuses.
 */
public final class DefaultPlacementStateHandler implements PlacementStateHandler {

    public static final DefaultPlacementStateHandler INSTANCE = new DefaultPlacementStateHandler();

    private DefaultPlacementStateHandler() {
    }

    @Override
    public BlockState execute(BlockState state, Block block, @Nullable Player player, Direction face, Vector3f clickPosition) {
        if (player != null && state.getTraits().containsKey(BlockTraits.CARDINAL_DIRECTION)) {
            return state.withTrait(BlockTraits.CARDINAL_DIRECTION, Direction.fromYaw(player.getYaw()).getOpposite().getCardinalDirection());
        }
        return state;
    }
}
