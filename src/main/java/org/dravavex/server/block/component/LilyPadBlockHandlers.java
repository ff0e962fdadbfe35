/*
 * Lily pads survive only in a liquid-free block above a water source or above a block tagged to
 * support them. Boats moving through a lily pad break it after a cancellable event.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.entity.vehicle.Boat;
import org.dravavex.api.event.entity.EntityChangeBlockEvent;

/**
 * Behaviour for the lily pad support rule and the lily pad
 * entity-in-block break rule.
 */
@UtilityClass
public class LilyPadBlockHandlers {

    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        // Any liquid in the pad's own block fails survival.
        if (!block.getLiquid().isEmpty()) {
            return false;
        }

        Block below = block.getRelative(0, -1, 0);
        LiquidState liquid = below.getLiquid();
        // && binds tighter than ||, so this reads as the tag test, or a source that is water.
        return below.getState().is(BlockTags.SUPPORTS_LILY_PAD) ||
                liquid.isSource() && liquid.getType().isSameFamily(LiquidTypes.WATER);
    };

    public static final EntityInsideBlockHandler ON_ENTITY_INSIDE = (block, entity, precise) -> {
        if (!(entity instanceof Boat)) {
            return;
        }

        EntityChangeBlockEvent event = new EntityChangeBlockEvent(entity, block, BlockStates.AIR);
        block.getLevel().getServer().getEventManager().fire(event);
        // The event may be cancelled. The state is also compared by reference, so a block changed
        // by a listener is left alone.
        if (!event.cancellation().isCancelled() && block.getLevel().getBlockState(block.getPosition()) == block.getState()) {
            block.getLevel().breakBlock(block.getPosition(), null, null, true);
        }
    };
}
