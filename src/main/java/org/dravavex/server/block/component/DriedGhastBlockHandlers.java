/*
 * Drives a dried ghast block from dry to hatched through its rehydration-level trait. A random
 * tick schedules one delayed update whenever the block sits in a water source or still holds
 * hydration. That scheduled tick then raises the level by one while waterlogged, lowers it by one
 * when dry, and at the maximum turns the block into water and spawns a young happy ghast. The
 * raise and hatch steps fire a cancellable event first and then recheck the block, since listeners
 * may change the world in between. Becoming waterlogged, on add or on a liquid change, plays a
 * placement sound.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.LiquidChangeBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.passive.HappyGhast;
import org.dravavex.api.event.block.BlockFadeEvent;
import org.dravavex.api.event.block.BlockGrowEvent;
import org.dravavex.api.event.entity.CreatureSpawnEvent;
import org.dravavex.api.event.entity.CreatureSpawnReason;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.registry.CloudEntityRegistry;

/**
 * Hydration progress, waterlogging, and the Ghastling hatch for dried ghast blocks.
 */
@UtilityClass
public final class DriedGhastBlockHandlers {

    /**
     * Delay handed to scheduleUpdate by a random tick; the tick handler never reschedules itself,
     * so each step waits for another random tick to schedule it.
     */
    private static final int HYDRATION_DELAY = 5000;
    /**
     * Top rehydration level: from 0 in water it takes three ticks to reach 3, and the fourth tick
     * hatches instead of raising.
     */
    private static final int MAX_HYDRATION = 3;
    /** Starting age of a hatched Ghastling. */
    private static final int GHASTLING_AGE = -24000;

    public static final ComplexBlockHandler ON_ADDED = block -> {
        if (isWaterlogged(block)) {
            block.getLevel().playSound(block.getPosition(), SoundTypes.BLOCK_DRIED_GHAST_PLACE_IN_WATER);
        }
    };

    public static final LiquidChangeBlockHandler ON_LIQUID_CHANGED = (block, previousLiquid) -> {
        // Plays only when the block has just become waterlogged: the liquid before was not already
        // a water source, so going from flowing water to a source plays and staying a source does
        // not.
        if (isWaterlogged(block) && !(previousLiquid.isSource() && previousLiquid.getType().isSameFamily(LiquidTypes.WATER))) {
            block.getLevel().playSound(block.getPosition(), SoundTypes.BLOCK_DRIED_GHAST_PLACE_IN_WATER);
        }
    };

    public static final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        if (isWaterlogged(block) || hydration(block) > 0) {
            // Keeps at most one pending update, so later random ticks neither push it back nor
            // stack extra steps.
            if (!block.getLevel().isUpdateScheduled(block.getPosition())) {
                block.getLevel().scheduleUpdate(block.getPosition(), HYDRATION_DELAY);
            }
        }
    };

    public static final TickBlockHandler ON_TICK = (block, random) -> {
        int hydration = hydration(block);
        // Example: level 2 in water becomes 3, level 3 in water hatches, level 2 out of water
        // becomes 1, and level 0 out of water stays as it is.
        if (isWaterlogged(block)) {
            if (hydration < MAX_HYDRATION) {
                hydrate(block, hydration + 1);
            } else {
                hatch(block);
            }
        } else if (hydration > 0) {
            // Drying skips the event and the sound and writes the lower level directly.
            block.getLevel().setBlockState(block.getPosition(),
                    block.getState().withTrait(BlockTraits.REHYDRATION_LEVEL, hydration - 1));
        }
    };

    private static int hydration(Block block) {
        return block.getState().ensureTrait(BlockTraits.REHYDRATION_LEVEL);
    }

    private static boolean isWaterlogged(Block block) {
        return block.getLiquid().isSource() && block.getLiquid().getType().isSameFamily(LiquidTypes.WATER);
    }

    /**
     * True when the block at the position no longer holds the captured state (reference
     * comparison) or has lost its water source; after an event this aborts the step if a listener
     * changed things.
     */
    private static boolean changedOrDry(Block block) {
        Block current = block.getLevel().getBlock(block.getPosition());
        return current.getState() != block.getState() || !isWaterlogged(current);
    }

    private static void hydrate(Block block, int hydration) {
        Level level = block.getLevel();
        BlockState hydrated = block.getState().withTrait(BlockTraits.REHYDRATION_LEVEL, hydration);
        BlockGrowEvent event = new BlockGrowEvent(block, hydrated);
        level.getServer().getEventManager().fire(event);
        if (event.cancellation().isCancelled() || changedOrDry(block)) {
            return;
        }
        // Listeners may replace the new state, so the event's state is written; the sound plays
        // only if setBlockState reports a change.
        if (level.setBlockState(block.getPosition(), event.getNewState())) {
            level.playSound(block.getPosition(), SoundTypes.BLOCK_DRIED_GHAST_STATE_CHANGE);
        }
    }

    private static void hatch(Block block) {
        Level level = block.getLevel();
        BlockFadeEvent event = new BlockFadeEvent(block, BlockStates.WATER);
        level.getServer().getEventManager().fire(event);
        if (event.cancellation().isCancelled() || changedOrDry(block)) {
            return;
        }
        BlockState replacement = event.getNewState();
        // A listener's other replacement is still written, but the ghast appears only when the
        // block really became water.
        if (!level.setBlockState(block.getPosition(), replacement) || replacement != BlockStates.WATER) {
            return;
        }

        // Yaw is the direction trait's ordinal times 22.5 degrees, so ordinal 2 faces 45 degrees.
        float yaw = block.getState().ensureTrait(BlockTraits.CARDINAL_DIRECTION).ordinal() * 22.5f;
        // Centred on the block horizontally, at its base height.
        Location location = Location.from(block.getPosition().toFloat().add(0.5f, 0f, 0.5f), yaw, 0f, level);
        HappyGhast ghastling = CloudEntityRegistry.get().newEntity(EntityTypes.HAPPY_GHAST, location);
        ghastling.setAge(GHASTLING_AGE);
        // The sound plays only when spawn reports success.
        if (((CloudEntity) ghastling).spawn(new CreatureSpawnEvent(ghastling, CreatureSpawnReason.REHYDRATION))) {
            level.playSound(block.getPosition(), SoundTypes.MOB_GHASTLING_SPAWN);
        }
    }
}
