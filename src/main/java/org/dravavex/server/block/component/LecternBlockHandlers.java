package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.TickBlockHandler;

/**
 * A lectern gives a short redstone pulse when the page of its book is turned.
 */
@UtilityClass
public final class LecternBlockHandlers {

    private static final int PULSE_TICKS = 2;

    /**
     * Powers the lectern; its scheduled tick ends the pulse.
     */
    public static void pulse(Block block) {
        if (block.getState().getType() == BlockTypes.LECTERN) {
            block.set(block.getState().withTrait(BlockTraits.IS_POWERED, true));
            block.getLevel().scheduleUpdate(block.getPosition(), PULSE_TICKS);
        }
    }

    public static final TickBlockHandler ON_TICK = (block, random) ->
            block.set(block.getState().withTrait(BlockTraits.IS_POWERED, false));

    public static final RedstoneSignalHandler GET_REDSTONE_SIGNAL = (block, face) ->
            block.getState().ensureTrait(BlockTraits.IS_POWERED) ? 15 : 0;
}
