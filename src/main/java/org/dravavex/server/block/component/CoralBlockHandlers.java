/*
 * Handles coral and coral fans. Survival needs a sturdy face on the block they rest against. A
 * coral not touching water schedules an update 60 to 99 ticks later, and the tick from die turns
 * it into the given dead type via BlockFadeEvent, but only if water is still absent and the state
 * is unchanged. fanPlacement picks the wet or dry, floor or wall type from the clicked face and
 * the liquid there.
 */
package org.dravavex.server.block.component;

import java.util.concurrent.ThreadLocalRandom;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockFadeEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Direction;
import org.dravavex.server.block.util.BlockSupport;

@UtilityClass
public class CoralBlockHandlers {
    public final SurviveBlockHandler CAN_SURVIVE = block -> {
        // Blocks without CORAL_DIRECTION are treated as facing up, so they need a sturdy top on
        // the block below. A wall fan checks the block one step opposite its facing, on the face
        // toward the fan.
        Direction facing = block.getState().getTraits().containsKey(BlockTraits.CORAL_DIRECTION)
                ? block.getState().ensureTrait(BlockTraits.CORAL_DIRECTION)
                : Direction.UP;
        return BlockSupport.isFaceSturdy(block.getLevel(), facing.getOpposite().relative(block.getPosition()), facing);
    };

    public final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        if (!hasWater(block)) {
            // 60 + nextInt(40) gives a delay of 60 to 99 ticks.
            block.getLevel().scheduleUpdate(block.getPosition(), 60 + ThreadLocalRandom.current().nextInt(40));
        }
    };

    public final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, source) -> {
        // A block that can no longer survive is broken with an empty item; otherwise the water
        // check is run again.
        if (!block.requireComponent(BlockComponents.CAN_SURVIVE).execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        } else {
            ON_STATE_CHANGED.execute(block);
        }
    };

    public PlacementStateHandler fanPlacement(BlockType wetFloor, BlockType wetWall, BlockType dryFloor, BlockType dryWall) {
        return (state, block, player, face, click) -> {
            // A click on the down face yields no state.
            if (face == Direction.DOWN) {
                return null;
            }
            // Counts as wet only when the liquid at the spot is a water-family source; flowing
            // water gives the dry types.
            boolean wet = block.getLiquid().isSource() && block.getLiquid().getType().isSameFamily(LiquidTypes.WATER);
            if (face.getAxis().isHorizontal()) {
                return (wet ? wetWall : dryWall).getDefaultState().withTrait(BlockTraits.CORAL_DIRECTION, face);
            }
            return (wet ? wetFloor : dryFloor).getDefaultState();
        };
    }

    public TickBlockHandler die(BlockType deadType) {
        return (block, random) -> {
            // Water is checked again at tick time, so water added after the update was scheduled
            // keeps the coral alive.
            if (hasWater(block)) {
                return;
            }
            BlockState original = block.getState();
            BlockState dead = deadType.getDefaultState().copyTraits(original);
            var event = new BlockFadeEvent(block, dead);
            block.getLevel().getServer().getEventManager().fire(event);
            if (!event.cancellation().isCancelled() && block.getLevel().getBlockState(block.getPosition()) == original) {
                block.set(event.getNewState(), false, true);
            }
        };
    }

    public boolean hasWater(Block block) {
        if (block.getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
            return true;
        }
        // Blocks carrying either direction trait count only their own liquid; other coral also
        // counts water in any neighbour listed in Direction.values().
        if (block.getState().getTraits().containsKey(BlockTraits.CORAL_FAN_DIRECTION)
                || block.getState().getTraits().containsKey(BlockTraits.CORAL_DIRECTION)) {
            return false;
        }
        for (Direction direction : Direction.values()) {
            if (block.getSide(direction).getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
                return true;
            }
        }
        return false;
    }
}
