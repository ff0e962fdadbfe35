/*
 * Handlers for bells, whose state records an attachment (standing, hanging, side or multiple), a
 * horizontal direction and the last seen redstone power in IS_TOGGLED. Placement derives
 * attachment and direction from the clicked face. Survival and neighbour updates recheck the
 * supports those imply, then break the bell or switch its side mount. Use, projectile hits and a
 * rising power edge all ring through the Bell block entity that ON_ADDED creates, and ON_ADDED and
 * the neighbour handler both end by refreshing power.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.SupportType;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.ProjectileHitBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.Bell;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.AttachmentType;
import org.dravavex.server.block.util.RedstoneSignals;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

/**
 * Attachment, placement, ringing and survival rules for bells.
 */
@UtilityClass
public class BellBlockHandlers {

    /**
     * Derives the attachment from the clicked face: top faces stand, bottom faces hang, and side
     * faces mount on the block behind (on both sides when each is supported).
     */
    public final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPos) -> {
        // Without a player the existing direction is kept; otherwise the bell faces back toward
        // the player.
        Direction facing = player == null ? facing(state) : player.getHorizontalDirection().getOpposite();
        AttachmentType attachment;
        if (face == Direction.UP) {
            attachment = AttachmentType.STANDING;
        } else if (face == Direction.DOWN) {
            attachment = AttachmentType.HANGING;
        } else if (hasSupport(block, face.getOpposite())) {
            // Facing becomes the clicked face, so the rear side (facing.getOpposite()) is the
            // clicked block, matching the SIDE check in CAN_SURVIVE.
            facing = face;
            attachment = hasSupport(block, face) ? AttachmentType.MULTIPLE : AttachmentType.SIDE;
        } else {
            // A side click with no block behind falls back to standing on a sturdy block below, or
            // else hanging, which placement does not verify.
            attachment = hasSupport(block, Direction.DOWN) ? AttachmentType.STANDING : AttachmentType.HANGING;
        }
        // Power starts off; ON_ADDED then runs UPDATE_POWER, so a bell placed beside a signal
        // rings once.
        return state.withTrait(BlockTraits.ATTACHMENT, attachment)
                .withTrait(BlockTraits.DIRECTION, facing)
                .withTrait(BlockTraits.IS_TOGGLED, false);
    };

    public final SurviveBlockHandler CAN_SURVIVE = block -> {
        BlockState state = block.getState();
        Direction facing = facing(state);
        return switch (attachment(state)) {
            case STANDING -> hasSupport(block, Direction.DOWN);
            case HANGING -> hasSupport(block, Direction.UP);
            case SIDE -> hasSupport(block, facing.getOpposite());
            // A double mount needs both the rear and the front support; losing either fails
            // survival here.
            case MULTIPLE -> hasSupport(block, facing.getOpposite()) && hasSupport(block, facing);
        };
    };

    /**
     * Tracks neighbour power and rings the bell on the unpowered-to-powered edge.
     */
    public final ComplexBlockHandler UPDATE_POWER = block -> {
        BlockState state = block.getState();
        boolean powered = RedstoneSignals.hasNeighborSignal(block);
        // Returning when the stored power already matches means steady power never re-rings the
        // bell.
        if (state.ensureTrait(BlockTraits.IS_TOGGLED) == powered) {
            return;
        }

        // Rings only when setBlockState reports success and the new power is on; a falling edge
        // just stores the unpowered state.
        if (block.getLevel().setBlockState(block.getPosition(), state.withTrait(BlockTraits.IS_TOGGLED, powered), true, true)
                && powered) {
            ring(block, null, null);
        }
    };

    public final ComplexBlockHandler ON_ADDED = block -> {
        if (block.getLevel().getBlockEntity(block.getPosition()) == null) {
            CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.BELL, block);
        }
        // Runs after the entity is created so that a ring triggered by existing power can reach
        // it.
        UPDATE_POWER.execute(block);
    };

    /**
     * Re-evaluates the attachment after a neighbour change: unsupported bells break, side mounts
     * switch between single and double support, and the power state is then refreshed.
     */
    public final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        BlockState state = block.getState();
        AttachmentType attachment = attachment(state);
        if (attachment == AttachmentType.SIDE || attachment == AttachmentType.MULTIPLE) {
            Direction facing = facing(state);
            boolean rear = hasSupport(block, facing.getOpposite());
            boolean front = hasSupport(block, facing);
            if (!rear && !front) {
                breakBell(block);
                return;
            }

            // When only the front support remains, the direction flips so that it becomes the
            // rear: facing NORTH with only the north block left gives facing SOUTH, whose rear is
            // NORTH, as SIDE.
            BlockState updated = state.withTrait(BlockTraits.ATTACHMENT,
                            rear && front ? AttachmentType.MULTIPLE : AttachmentType.SIDE)
                    .withTrait(BlockTraits.DIRECTION, rear ? facing : facing.getOpposite());
            // Writes only when the trait changes produced a different state object.
            if (updated != state) {
                block.getLevel().setBlockState(block.getPosition(), updated, true, true);
            }
        } else if (!CAN_SURVIVE.execute(block)) {
            breakBell(block);
            return;
        }

        // The block is read again from the level because its state may have just been rewritten;
        // the type check skips power updates when the position no longer holds a bell.
        Block current = block.getLevel().getBlock(block.getPosition());
        if (current.getState().getType() == BlockTypes.BELL) {
            UPDATE_POWER.execute(current);
        }
    };

    public final UseBlockHandler USE = (block, player, face, stack) -> {
        // Spectators and player-less uses do nothing and report the use as not handled.
        if (player == null || player.isSpectator() || !acceptsStrike(block.getState(), face)) {
            return false;
        }

        ring(block, player, face);
        return true;
    };

    /**
     * Rings when a projectile strikes an accepting side face below the top of the bell.
     */
    public final ProjectileHitBlockHandler ON_PROJECTILE_HIT = (hit, projectile) -> {
        Block block = hit.block();
        Direction strike = hit.face();
        // Hits without a face, or landing more than 0.8124 above the block's base, are ignored.
        if (strike == null || hit.position().getY() - block.getY() > 0.8124f
                || !acceptsStrike(block.getState(), strike)) {
            return;
        }

        Entity owner = projectile.getOwner();
        // Attribute the ring to the shooter when known.
        ring(block, owner != null ? owner : projectile, strike);
    };

    private boolean acceptsStrike(BlockState state, Direction strike) {
        // Strikes on the top or bottom face never ring.
        if (!strike.getAxis().isHorizontal()) {
            return false;
        }

        // A standing bell rings only from faces on its facing axis. A side-mounted bell rings only
        // across its mount: facing NORTH, it rings from EAST or WEST.
        boolean aligned = facing(state).getAxis() == strike.getAxis();
        return switch (attachment(state)) {
            case STANDING -> aligned;
            // A hanging bell rings from any horizontal side.
            case HANGING -> true;
            case SIDE, MULTIPLE -> !aligned;
        };
    }

    private void ring(Block block, @Nullable Entity entity, @Nullable Direction strike) {
        // Without a Bell entity at the position the ring is silently dropped.
        if (block.getLevel().getBlockEntity(block.getPosition()) instanceof Bell bell) {
            bell.ring(entity, strike);
        }
    }

    private void breakBell(Block block) {
        block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
    }

    /**
     * A support above only needs a sturdy center; every other side needs a full face. The
     * neighbour's face toward the bell is the one checked.
     */
    private boolean hasSupport(Block block, Direction side) {
        // The neighbour's face toward the bell is tested: for side DOWN, the block below must have
        // a full sturdy UP face.
        SupportType support = side == Direction.UP ? SupportType.CENTER : SupportType.FULL;
        return block.getSide(side).isFaceSturdy(side.getOpposite(), support);
    }

    private Direction facing(BlockState state) {
        return state.ensureTrait(BlockTraits.DIRECTION);
    }

    private AttachmentType attachment(BlockState state) {
        return state.ensureTrait(BlockTraits.ATTACHMENT);
    }
}
