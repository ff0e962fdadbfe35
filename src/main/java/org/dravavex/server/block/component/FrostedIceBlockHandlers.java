/*
 * Melts frosted ice in stages. A newly added block schedules its first update 60 to 120 ticks out,
 * and each tick compares light against a threshold that falls as the block ages: the block steps
 * its AGE trait up to MAX_AGE and then melts, and a full melt also ages or melts its frosted
 * neighbours. Removing a block melts adjacent frosted ice that has fewer than two frosted-ice
 * neighbours, using a per-thread queue so removals caused by those melts are handled in a loop
 * rather than by recursion. In dimension 1 every melt gets the water-evaporates flag, and
 * dimension 2 reads block light instead of full light.
 */
package org.dravavex.server.block.component;

import java.util.ArrayDeque;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Direction;
import org.dravavex.server.level.CloudLevel;

@UtilityClass
public final class FrostedIceBlockHandlers {

    /**
     * Age at which slightlyMelt stops fading the block and melts it instead.
     */
    private static final int MAX_AGE = 3;

    // Pending removals; only the outermost call drains the queue so chained melts don't recurse
    private static final ThreadLocal<ArrayDeque<Removal>> REMOVALS = ThreadLocal.withInitial(ArrayDeque::new);

    public static final ComplexBlockHandler ON_ADDED = block ->
            block.getLevel().scheduleUpdate(block.getPosition(), ThreadLocalRandom.current().nextInt(60, 121));

    public static final ComplexBlockHandler ON_REMOVE = block ->
            removed(block, ((CloudLevel) block.getLevel()).getDimension() == 1);

    public static final TickBlockHandler ON_TICK = (block, random) -> {
        CloudLevel level = (CloudLevel) block.getLevel();
        int light = level.getDimension() == 2
                ? level.getBlockLightAt(block.getX(), block.getY(), block.getZ())
                : level.getFullLight(block.getPosition());
        // A null random falls back to the thread's generator, so tick always receives a usable
        // source.
        tick(block, random == null ? ThreadLocalRandom.current() : random, light, level.getDimension() == 1);
    };

    public static final PickBlockHandler GET_PICK_BLOCK = block -> ItemStack.EMPTY;

    public static void removed(Block block, boolean waterEvaporates) {
        ArrayDeque<Removal> removals = REMOVALS.get();
        removals.addLast(new Removal(block, waterEvaporates));
        // A second entry means an outer call on this thread is already draining the queue and will
        // reach this entry, so the nested call only enqueues.
        if (removals.size() > 1) return;
        try {
            while (!removals.isEmpty()) {
                // The entry stays at the head while its neighbours melt, which keeps the size
                // above one for any nested call; it is dropped only afterwards.
                Removal removal = removals.getFirst();
                for (Direction direction : Direction.values()) {
                    Block neighbour = removal.block().getLevel().getLoadedBlock(direction.relative(removal.block().getPosition()));
                    if (neighbour != null && neighbour.getState().getType() == BlockTypes.FROSTED_ICE
                            && hasFewerNeighbors(neighbour, 2)) {
                        IceBlockHandlers.melt(neighbour, removal.waterEvaporates());
                    }
                }
                removals.removeFirst();
            }
        } finally {
            // Clearing and dropping the thread-local even after an exception stops leftover
            // entries from making every later call on this thread return early at the size check.
            removals.clear();
            REMOVALS.remove();
        }
    }

    public static void tick(Block block, RandomGenerator random, int light, boolean waterEvaporates) {
        // The checks short-circuit, so slightlyMelt, which changes the block, runs only when the
        // first two pass. The light must exceed 11 minus age minus dampening: at age 0 with no
        // dampening it needs 12 or more, and at age 3 it needs 9 or more.
        if (!((random.nextInt(3) == 0 || hasFewerNeighbors(block, 4))
                && light > 11 - block.getState().ensureTrait(BlockTraits.AGE) - block.getState().getLightDampening()
                && slightlyMelt(block, waterEvaporates))) {
            // The block may already have been replaced, so it is rescheduled only while it is
            // still frosted ice.
            if (block.getLevel().getBlockState(block.getPosition()).getType() == BlockTypes.FROSTED_ICE) {
                block.getLevel().scheduleUpdate(block.getPosition(), random.nextInt(20, 41));
            }
            return;
        }
        // This point is reached only after a full melt. Each frosted neighbour then ages one step
        // or melts, and it is rescheduled 20 to 40 ticks out if it is still frosted ice.
        for (Direction direction : Direction.values()) {
            Block neighbour = block.getLevel().getLoadedBlock(direction.relative(block.getPosition()));
            if (neighbour != null && neighbour.getState().getType() == BlockTypes.FROSTED_ICE
                    && !slightlyMelt(neighbour, waterEvaporates)
                    && neighbour.getLevel().getBlockState(neighbour.getPosition()).getType() == BlockTypes.FROSTED_ICE) {
                neighbour.getLevel().scheduleUpdate(neighbour.getPosition(), random.nextInt(20, 41));
            }
        }
    }

    private static boolean slightlyMelt(Block block, boolean waterEvaporates) {
        int age = block.getState().ensureTrait(BlockTraits.AGE);
        if (age < MAX_AGE) {
            IceBlockHandlers.fade(block, block.getState().withTrait(BlockTraits.AGE, age + 1));
            // Fading counts as no melt, so tick does not go on to spread to neighbours.
            return false;
        }
        // True only when melt reports success and the position no longer holds frosted ice
        // afterwards.
        return IceBlockHandlers.melt(block, waterEvaporates)
                && block.getLevel().getBlockState(block.getPosition()).getType() != BlockTypes.FROSTED_ICE;
    }

    /**
     * Returns true only when fewer than threshold neighbours are frosted ice. An unloaded
     * neighbour returns false at once, so blocks at the edge of loaded terrain never count as
     * isolated. With a threshold of 4, the fourth frosted neighbour found returns false.
     */
    private static boolean hasFewerNeighbors(Block block, int threshold) {
        int neighboursFound = 0;
        for (Direction direction : Direction.values()) {
            Block neighbour = block.getLevel().getLoadedBlock(direction.relative(block.getPosition()));
            if (neighbour == null
                    || neighbour.getState().getType() == BlockTypes.FROSTED_ICE && ++neighboursFound >= threshold) {
                return false;
            }
        }
        return true;
    }

    private record Removal(Block block, boolean waterEvaporates) {
    }
}
