package org.dravavex.server.block.component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.BlockLayerRules;
import org.dravavex.server.block.BlockLayers;

/**
 * Writes a placed state into the player's level, keeping a liquid the block can hold in the second
 * layer; the neighbours are told once both layers are written. Nothing is placed without a player.
 */
public class DefaultBlockPlaceHandler implements PlaceBlockHandler {

    @Override
    public boolean execute(BlockState state, @Nullable Player player, Vector3i position, Direction face, Vector3f clickPosition) {
        if (player == null) {
            return false;
        }
        Block block = player.getLevel().getBlock(position);
        BlockLayers layers = BlockLayerRules.resolveReplacement(new BlockLayers(block.getState(), block.getSecondaryState()),
                BlockLayer.PRIMARY, state);
        if (layers == null || !player.getLevel().setBlockState(position, BlockLayer.PRIMARY, layers.primary(), true, false)) {
            return false;
        }
        player.getLevel().setBlockState(position, BlockLayer.SECONDARY, layers.secondary(), true, false);
        player.getLevel().updateAround(position);
        return true;
    }
}
