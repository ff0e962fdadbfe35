/*
 * Ladder placement and survival share one test: the facing must be horizontal, and the block
 * behind the ladder must offer a full sturdy face toward it. Placement tries candidate facings in
 * a fixed order and returns null when none of them attaches.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.SupportType;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.util.Direction;

@UtilityClass
public class LadderBlockHandlers {

    /**
     * Survival runs the attach test again with the facing stored in the state.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block -> canAttach(block,
            block.getState().ensureTrait(BlockTraits.FACING_DIRECTION));

    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) -> {
        Block support = block.getSide(face.getOpposite());
        // A ladder support that already faces the clicked face rejects the
        // placement.
        if (support.getState().getType() == BlockTypes.LADDER &&
                support.getState().ensureTrait(BlockTraits.FACING_DIRECTION) == face) {
            return null;
        }

        // Ladder candidates: the targeted face first, then the opposite of the
        // player's facing (or the state's facing without a player), then the
        // horizontal ring.
        if (canAttach(block, face)) {
            return state.withTrait(BlockTraits.FACING_DIRECTION, face);
        }

        // With a player, the ladder faces back toward them, so a player facing north tries a
        // south-facing ladder. Without a player, the incoming state's facing is tried.
        Direction facing = player == null ?
                state.ensureTrait(BlockTraits.FACING_DIRECTION) :
                player.getHorizontalDirection().getOpposite();
        if (canAttach(block, facing)) {
            return state.withTrait(BlockTraits.FACING_DIRECTION, facing);
        }

        // Last resort: the first horizontal direction, in the plane's iteration order, that
        // attaches wins.
        for (Direction candidateFacing : Direction.Plane.HORIZONTAL) {
            if (canAttach(block, candidateFacing)) {
                return state.withTrait(BlockTraits.FACING_DIRECTION, candidateFacing);
            }
        }

        return null;
    };

    private static boolean canAttach(Block block, Direction facing) {
        // Facing NORTH tests the block on the south side for a full sturdy NORTH face. UP and DOWN
        // always fail.
        return facing.getAxis().isHorizontal() &&
                block.getSide(facing.getOpposite()).isFaceSturdy(facing, SupportType.FULL);
    }
}
