/*
 * Keeps an ice crystal attached to the face it was placed on. Placement records the clicked face
 * in BLOCK_FACE, and survival needs the block one step back from that face to lie within the
 * level's height range, be loaded, and be sturdy on that face.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;

@UtilityClass
public final class IceCrystalBlockHandlers {

    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPos) -> state.withTrait(BlockTraits.BLOCK_FACE, face);

    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        Direction face = block.getState().ensureTrait(BlockTraits.BLOCK_FACE);
        Vector3i support = face.getOpposite().relative(block.getPosition());
        // The minimum height is inclusive and the maximum exclusive; a support outside that range
        // or unloaded means the crystal cannot survive.
        return support.getY() >= block.getLevel().getMinHeight() && support.getY() < block.getLevel().getMaxHeight()
                && block.getLevel().getLoadedBlock(support) != null && BlockSupport.isFaceSturdy(block.getLevel(), support, face);
    };

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        Direction face = block.getState().ensureTrait(BlockTraits.BLOCK_FACE);
        // Only a change at the support position triggers the survival check; all other neighbours
        // are ignored.
        if (neighbor.getPosition().equals(face.getOpposite().relative(block.getPosition()))) {
            VegetationBlockHandlers.checkSurvival(CAN_SURVIVE).execute(block, neighbor);
        }
    };
}
