package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.event.block.BlockSpreadEvent;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.DripstoneThickness;
import org.dravavex.server.block.util.BlockSupport;

/**
 * Pointed blocks that hang from a ceiling or stand on a floor, such as pointed dripstone and
 * icicles: a column of pieces, thickest at its support and ending in a tip.
 */
@UtilityClass
public final class SpeleothemBlockHandlers {

    /**
     * Hangs from the block clicked from below, stands on the block clicked from above, and on a side
     * points the way the player looks; the other way is tried when that one has no support. Placed
     * against the tip of an opposite piece, the new tip merges with it.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPosition) -> {
        boolean hanging = face == Direction.DOWN || face != Direction.UP && player != null && player.getPitch() < 0;
        if (!canSurvive(block, state.getType(), hanging)) {
            hanging = !hanging;
            if (!canSurvive(block, state.getType(), hanging)) {
                return null;
            }
        }
        Block ahead = loadedVertical(block, hanging ? -1 : 1);
        boolean merge = ahead != null && ahead.getState().getType() == state.getType()
                && hanging(ahead.getState()) != hanging && isTip(ahead.getState(), false);
        return state.withTrait(BlockTraits.IS_HANGING, hanging)
                .withTrait(BlockTraits.DRIPSTONE_THICKNESS, merge ? DripstoneThickness.MERGE : DripstoneThickness.TIP);
    };

    public static boolean hanging(BlockState state) {
        return state.ensureTrait(BlockTraits.IS_HANGING);
    }

    /**
     * The block {@code dy} above, or below for a negative {@code dy}; null outside the level's
     * height or where its chunk is not loaded.
     */
    public static @Nullable Block loadedVertical(Block block, int dy) {
        int y = block.getY() + dy;
        if (y < block.getLevel().getMinHeight() || y >= block.getLevel().getMaxHeight()) {
            return null;
        }
        return block.getLevel().getLoadedBlock(block.getPosition().add(0, dy, 0));
    }

    public static boolean isTip(BlockState state, boolean allowMerge) {
        DripstoneThickness thickness = state.ensureTrait(BlockTraits.DRIPSTONE_THICKNESS);
        return thickness == DripstoneThickness.TIP || allowMerge && thickness == DripstoneThickness.MERGE;
    }

    /**
     * Whether a piece of the type could hang at, or stand on, the block: held by a piece of the
     * same type pointing the same way or by a sturdy face.
     */
    public static boolean canSurvive(Block block, BlockType type, boolean hanging) {
        Block support = loadedVertical(block, hanging ? 1 : -1);
        if (support == null) {
            return false;
        }
        BlockState state = support.getState();
        return state.getType() == type ? hanging(state) == hanging
                : BlockSupport.isFaceSturdy(block.getLevel(), support.getPosition(), hanging ? Direction.DOWN : Direction.UP);
    }

    /**
     * Grows a hanging column down by one piece, through a {@link BlockSpreadEvent}, while it is
     * shorter than the length given and air lies below its tip; the old tip becomes a frustum.
     */
    public static void growDownward(Block start, int maxLength) {
        BlockType type = start.getState().getType();
        Block tip = start;
        int length = 1;
        Block next;
        while ((next = loadedVertical(tip, -1)) != null && next.getState().getType() == type && hanging(next.getState())) {
            tip = next;
            length++;
        }
        Block below = loadedVertical(tip, -1);
        if (length >= maxLength || below == null || below.getState() != BlockStates.AIR || !below.getLiquid().isEmpty()) {
            return;
        }
        BlockSpreadEvent event = new BlockSpreadEvent(below, tip, type.getDefaultState().copyTraits(tip.getState())
                .withTrait(BlockTraits.DRIPSTONE_THICKNESS, DripstoneThickness.TIP));
        below.getLevel().getServer().getEventManager().fire(event);
        if (event.cancellation().isCancelled() || below.getLevel().getBlockState(below.getPosition()) != below.getState()
                || !below.set(event.getNewState())) {
            return;
        }
        if (isTip(tip.getState(), true)) {
            tip.set(tip.getState().withTrait(BlockTraits.DRIPSTONE_THICKNESS, DripstoneThickness.FRUSTUM));
        }
    }
}
