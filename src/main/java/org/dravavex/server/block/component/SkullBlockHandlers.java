/*
 * Handlers for skull blocks. Placement orients the skull by the clicked face, and a skull placed
 * on top of a block takes its rotation from the player's yaw. The block entity is created when the
 * block is added, and it is asked to update when power or a neighbour changes.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlaceBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.util.Direction;
import org.dravavex.server.blockentity.SkullBlockEntity;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

@UtilityClass
public final class SkullBlockHandlers {

    public final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, point) -> {
        // Placement without a player keeps the given state; clicking a bottom face yields null
        // instead of a state.
        if (player == null) {
            return state;
        }
        if (face == Direction.DOWN) {
            return null;
        }

        return state.withTrait(BlockTraits.FACING_DIRECTION, face);
    };

    public final PlaceBlockHandler ON_PLACE = (state, player, position, face, point) -> {
        if (player != null && player.getLevel().setBlockState(position, state, true, true)) {
            // Only a skull placed on an upward face takes its rotation from the player's yaw, and
            // the block entity is looked up after the state has been set.
            if (face == Direction.UP) {
                BlockEntity blockEntity = player.getLevel().getBlockEntity(position);
                if (blockEntity instanceof SkullBlockEntity skull) {
                    skull.setRotation(SkullBlockEntity.rotationFromYaw(player.getYaw()));
                }
            }
            return true;
        }
        return false;
    };

    public final ComplexBlockHandler ON_ADDED = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // Creates the skull block entity only when none exists at the position yet.
        if (blockEntity == null) {
            CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.SKULL, block);
        }
    };

    public final ComplexBlockHandler UPDATE_POWER = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // Closed entities are skipped, so no update is scheduled for them.
        if (blockEntity instanceof SkullBlockEntity skull && !skull.isClosed()) {
            skull.scheduleUpdate();
        }
    };

    public final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbourPos) -> {
        // Neighbour changes reuse the power update.
        UPDATE_POWER.execute(block);
    };
}
