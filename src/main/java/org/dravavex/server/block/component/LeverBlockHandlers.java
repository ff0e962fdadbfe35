package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.LeverDirection;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.server.block.util.BlockSupport;
import org.dravavex.server.level.CloudLevel;

/**
 * A lever on the face of a block: used, it turns on or off; while on it gives a full signal around
 * it and through the block it is on.
 */
@UtilityClass
public class LeverBlockHandlers {

    /**
     * Points away from the clicked face; on a floor or ceiling it lies along the way the player looks.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPosition) ->
            state.withTrait(BlockTraits.LEVER_DIRECTION, LeverDirection.forDirection(face,
                    player == null ? Direction.NORTH : player.getHorizontalDirection()));

    public static final SurviveBlockHandler CAN_SURVIVE = block ->
            BlockSupport.isFaceSturdy(block.getLevel(), support(block), facing(block.getState()));

    public static final UseBlockHandler USE = (block, player, face, item) -> {
        if (player != null && player.isSpectator()) {
            return false;
        }
        boolean on = !block.getState().ensureTrait(BlockTraits.IS_OPEN);
        block.set(block.getState().withTrait(BlockTraits.IS_OPEN, on));
        if (block.getLevel() instanceof CloudLevel level) {
            level.addLevelSoundEvent(block.getPosition(), on ? SoundEvent.POWER_ON : SoundEvent.POWER_OFF);
        }
        block.getLevel().updateAround(support(block));
        return true;
    };

    /**
     * The block it was on hears that its signal went.
     */
    public static final ComplexBlockHandler ON_REMOVE = block -> block.getLevel().updateAround(support(block));

    public static final RedstoneSignalHandler GET_REDSTONE_SIGNAL = (block, face) ->
            block.getState().ensureTrait(BlockTraits.IS_OPEN) ? 15 : 0;

    public static final RedstoneSignalHandler GET_DIRECT_REDSTONE_SIGNAL = (block, face) ->
            block.getState().ensureTrait(BlockTraits.IS_OPEN) && face == facing(block.getState()).getOpposite() ? 15 : 0;

    private static Direction facing(BlockState state) {
        return state.ensureTrait(BlockTraits.LEVER_DIRECTION).getDirection();
    }

    private static Vector3i support(Block block) {
        return facing(block.getState()).getOpposite().relative(block.getPosition());
    }
}
