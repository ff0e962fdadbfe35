/*
 * Lantern placement chooses between hanging, supported from the block above, and standing,
 * supported from below, and stores the choice in IS_HANGING. Survival and neighbour updates read
 * that trait back to find the support side, so both rely on the trait matching where the support
 * actually is.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;

/**
 * Hanging and standing support rules for lanterns; the supporting block must
 * be able to support the lantern at its center.
 */
@UtilityClass
public class LanternBlockHandlers {

    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) -> {
        // Clicking a block's underside prefers hanging, and clicking its top prefers standing. On
        // a side face, a player looking upward (negative pitch) hangs the lantern, while a level
        // or downward look, or no player, stands it.
        Direction preferred = switch (face) {
            case DOWN -> Direction.UP;
            case UP -> Direction.DOWN;
            default -> player != null && player.getPitch() < 0 ? Direction.UP : Direction.DOWN;
        };

        if (hasSupport(block, preferred)) {
            return state.withTrait(BlockTraits.IS_HANGING, preferred == Direction.UP);
        }

        Direction fallback = preferred.getOpposite();
        // If the preferred side lacks support, the other side is tried. With neither, null is
        // returned.
        return hasSupport(block, fallback) ?
                state.withTrait(BlockTraits.IS_HANGING, fallback == Direction.UP) :
                null;
    };

    public static final SurviveBlockHandler CAN_SURVIVE = block -> hasSupport(block, supportSide(block));

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        Direction side = supportSide(block);
        // Only a change at the support block matters. Changes at other neighbours are ignored.
        if (neighbor.getPosition().equals(side.relative(block.getPosition())) && !hasSupport(block, side)) {
            block.getLevel().breakBlock(block.getPosition(), null, null, true);
        }
    };

    private static Direction supportSide(Block block) {
        return block.getState().<Boolean>ensureTrait(BlockTraits.IS_HANGING) ?
                Direction.UP :
                Direction.DOWN;
    }

    private static boolean hasSupport(Block block, Direction side) {
        // The support block is asked about its face pointing back at the lantern. For example, a
        // hanging lantern checks the DOWN face of the block above.
        Vector3i support = side.relative(block.getPosition());
        return BlockSupport.canSupportCenter(block.getLevel(), support, side.getOpposite());
    }
}
