/*
 * Frogspawn survives only with no liquid in its own block and a water source in the loaded block
 * directly beneath it. Each state change, neighbour change, scheduled tick, or falling block
 * inside rechecks this and, on failure, replaces it with air and plays a break effect. A surviving
 * state change schedules a hatch tick at a random delay. That tick fires a cancellable fade event
 * and, if the spawn is unchanged and still survives, turns it into air and spawns 2 to 5 tadpoles.
 */
package org.dravavex.server.block.component;

import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.misc.FallingBlock;
import org.dravavex.api.entity.passive.Tadpole;
import org.dravavex.api.event.block.BlockFadeEvent;
import org.dravavex.api.event.entity.CreatureSpawnEvent;
import org.dravavex.api.event.entity.CreatureSpawnReason;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.registry.CloudEntityRegistry;

/**
 * Support, neighbour updates, and the delayed hatching of frogspawn.
 */
@UtilityClass
public final class FrogspawnBlockHandlers {

    /**
     * With nextInt's exclusive upper bound, the hatch delay falls in 3600 to 11999.
     */
    private static final int MIN_HATCH_DELAY = 3600;
    private static final int MAX_HATCH_DELAY = 12000;

    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        // Any liquid in its own block fails, water included.
        if (!block.getLiquid().isEmpty()) {
            return false;
        }
        Block below = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        // An unloaded block below counts as failing, so the spawn is destroyed rather than kept.
        if (below == null) {
            return false;
        }
        LiquidState liquid = below.getLiquid();
        return liquid.isSource() && liquid.getType().isSameFamily(LiquidTypes.WATER);
    };

    public static final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        if (!CAN_SURVIVE.execute(block)) {
            destroy(block);
            return;
        }

        // Every surviving state change requests an update with a fresh random delay.
        block.getLevel().scheduleUpdate(block.getPosition(), ThreadLocalRandom.current().nextInt(MIN_HATCH_DELAY, MAX_HATCH_DELAY));
    };

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        if (!CAN_SURVIVE.execute(block)) {
            destroy(block);
        }
    };

    public static final TickBlockHandler ON_TICK = (block, random) -> {
        if (!CAN_SURVIVE.execute(block)) {
            destroy(block);
            return;
        }
        // Falls back to the thread's own generator when no random is supplied.
        hatch(block, random == null ? ThreadLocalRandom.current() : random);
    };

    public static final EntityInsideBlockHandler ON_ENTITY_INSIDE = (block, entity, precise) -> {
        // A falling block inside the spawn destroys it.
        if (entity instanceof FallingBlock && block.getLevel().getBlockState(block.getPosition()) == block.getState()) {
            destroy(block);
        }
    };

    private static void hatch(Block block, RandomGenerator random) {
        Level level = block.getLevel();
        BlockFadeEvent event = new BlockFadeEvent(block, BlockStates.AIR);
        level.getServer().getEventManager().fire(event);
        // Survival is rechecked on a freshly read block, since listeners may have changed the
        // water beneath.
        if (event.cancellation().isCancelled() || level.getBlockState(block.getPosition()) != block.getState()
                || !CAN_SURVIVE.execute(block.refresh())) {
            return;
        }

        BlockState replacement = event.getNewState();
        // A listener's other replacement is still written, but tadpoles, sound and effect follow
        // only when the block really became air.
        if (!level.setBlockState(block.getPosition(), replacement) || replacement != BlockStates.AIR) {
            return;
        }
        level.playBlockBreakEffect(block.getPosition(), block.getState());
        level.playSound(block.getPosition(), SoundTypes.HATCH_FROG_SPAWN);
        spawnTadpoles(level, block.getPosition(), random);
    }

    private static void spawnTadpoles(Level level, Vector3i position, RandomGenerator random) {
        // Upper bound exclusive: 2 to 5 tadpoles.
        int count = random.nextInt(2, 6);
        for (int i = 0; i < count; i++) {
            // Clamping keeps each tadpole between 0.2 and 0.8 into the block, so a roll of 0.05
            // lands at 0.2.
            float x = position.getX() + (float) Math.clamp(random.nextDouble(), 0.2d, 0.8d);
            float z = position.getZ() + (float) Math.clamp(random.nextDouble(), 0.2d, 0.8d);
            // Half a block below the spawn, in the water beneath it, with a random yaw of 1 to 360
            // degrees.
            Location location = Location.from(x, position.getY() - 0.5f, z, random.nextInt(1, 361), 0, level);
            Tadpole tadpole = CloudEntityRegistry.get().newEntity(EntityTypes.TADPOLE, location);
            ((CloudEntity) tadpole).spawn(new CreatureSpawnEvent(tadpole, CreatureSpawnReason.EGG));
        }
    }

    private static void destroy(Block block) {
        // The break effect plays only when the block was actually changed to air.
        if (block.getLevel().setBlockState(block.getPosition(), BlockStates.AIR)) {
            block.getLevel().playBlockBreakEffect(block.getPosition(), block.getState());
        }
    }
}
