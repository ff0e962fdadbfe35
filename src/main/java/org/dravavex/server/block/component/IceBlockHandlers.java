package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.event.block.BlockFadeEvent;

/**
 * Ice that fades or melts by itself, each change announced as a {@link BlockFadeEvent}.
 */
@UtilityClass
public final class IceBlockHandlers {

    /**
     * Melts the ice into water, or into air where water evaporates; true when it melted.
     */
    public static boolean melt(Block block, boolean waterEvaporates) {
        return fade(block, waterEvaporates ? BlockStates.AIR : BlockStates.WATER);
    }

    /**
     * Turns the block into the state, or into the state a listener chose; nothing happens when the
     * event is cancelled or the block changed meanwhile. True when the block was changed.
     */
    public static boolean fade(Block block, BlockState state) {
        BlockFadeEvent event = new BlockFadeEvent(block, state);
        block.getLevel().getServer().getEventManager().fire(event);
        return !event.cancellation().isCancelled() && block.getLevel().getBlockState(block.getPosition()) == block.getState()
                && block.set(event.getNewState());
    }
}
