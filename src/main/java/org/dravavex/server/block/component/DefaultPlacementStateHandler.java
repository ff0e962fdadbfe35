package org.dravavex.server.block.component;

import java.util.Optional;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.data.Slab;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.SlabType;
import org.dravavex.math.vector.Vector3f;

/**
 * Places the state as it is, a block with a cardinal direction turned to face the player and a slab
 * in the half clicked or doubled; it never refuses.
 */
public final class DefaultPlacementStateHandler implements PlacementStateHandler {

    public static final DefaultPlacementStateHandler INSTANCE = new DefaultPlacementStateHandler();

    private DefaultPlacementStateHandler() {
    }

    @Override
    public BlockState execute(BlockState state, Block block, @Nullable Player player, Direction face, Vector3f clickPosition) {
        Optional<Slab> slab = state.getData(Slab.class);
        if (slab.isPresent()) {
            // A slab placed into a slab of its kind doubles it; a new one takes the upper half when
            // placed against a ceiling or the upper half of a side.
            if (block.getState().getType() == state.getType()) {
                return block.getState().getData(Slab.class).orElseThrow().withType(SlabType.DOUBLE);
            }
            boolean top = face == Direction.DOWN || face != Direction.UP && clickPosition.getY() > 0.5f;
            return slab.get().withType(top ? SlabType.TOP : SlabType.BOTTOM);
        }
        if (player != null && state.getTraits().containsKey(BlockTraits.CARDINAL_DIRECTION)) {
            return state.withTrait(BlockTraits.CARDINAL_DIRECTION, Direction.fromYaw(player.getYaw()).getOpposite().getCardinalDirection());
        }
        return state;
    }
}
