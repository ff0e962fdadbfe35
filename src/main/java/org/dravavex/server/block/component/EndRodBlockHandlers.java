package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.util.Direction;

/**
 * The end rod's placement rule.
 */
@UtilityClass
public final class EndRodBlockHandlers {

    /**
     * Points the rod along the clicked face, but turns it around when it is placed on the tip
     * of an end rod that points the same way.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) -> {
        Direction opposite = face.getOpposite();
        // The block behind the new rod is the one that was clicked.
        BlockState behind = block.getSide(opposite).getState();
        // Placing on the UP face of a rod that faces UP makes the new rod face DOWN, tip to tip.
        boolean joinsTip = behind.getType() == BlockTypes.END_ROD
                && behind.ensureTrait(BlockTraits.FACING_DIRECTION) == face;
        return state.withTrait(BlockTraits.FACING_DIRECTION, joinsTip ? opposite : face);
    };
}
