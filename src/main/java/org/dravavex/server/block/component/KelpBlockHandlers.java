/*
 * Kelp behaviour: placement, survival, upward growth, bone meal and drops. A column keeps its
 * lower segments at the maximum age so only the top can grow. Placement under kelp, neighbour
 * updates and growth keep that rule, and removing the top segment rerolls the age of the segment
 * below so it becomes a growing tip again. Survival failure is handled in two steps: a neighbour
 * change schedules an update, and the later tick breaks the block if it still cannot survive.
 * Natural growth and bone meal both place a new tip, one age higher, into the water block above.
 */
package org.dravavex.server.block.component;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockSpreadEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.util.BlockSupport;

/**
 * Behaviour for the kelp and kelp plant blocks.
 */
@UtilityClass
public class KelpBlockHandlers {

    /**
     * Top of the age trait's range. A block at this age never grows, and nextInt(MAX_AGE)
     * elsewhere yields only lower ages.
     */
    private static final int MAX_AGE = BlockTraits.KELP_AGE.getRange().getEnd();
    /**
     * Chance per random tick: growth goes ahead only when nextDouble() is below 0.14, so roughly
     * 14 of every 100 random ticks on a kelp with room above.
     */
    private static final double GROWTH_CHANCE = 0.14;

    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) -> {
        LiquidState liquid = block.getLiquid();
        // Placement needs water at amount 8. Any other liquid or amount returns null, so no kelp
        // state is given.
        if (!liquid.getType().isSameFamily(LiquidTypes.WATER) || liquid.getAmount() != 8) {
            return null;
        }

        Block above = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));
        // Placed under existing kelp, the new block is pinned at the maximum age. Otherwise
        // nextInt picks 0 to MAX_AGE - 1, so a fresh tip can still grow. An unloaded block above
        // counts as no kelp.
        int age = above != null && above.getState().getType() == BlockTypes.KELP
                ? MAX_AGE
                : ThreadLocalRandom.current().nextInt(MAX_AGE);
        return state.withTrait(BlockTraits.KELP_AGE, age);
    };

    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        // Unlike placement, survival accepts water of any amount.
        if (!block.getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
            return false;
        }

        Vector3i below = block.getPosition().add(0, -1, 0);
        BlockState support = block.getLevel().getBlockState(below);
        // The block below must lack the cannot-support tag and be either kelp or sturdy on its top
        // face.
        return !support.is(BlockTags.CANNOT_SUPPORT_KELP) &&
                (support.getType() == BlockTypes.KELP || BlockSupport.isFaceSturdy(block.getLevel(), below, Direction.UP));
    };

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        if (!CAN_SURVIVE.execute(block)) {
            // Breaking is put off by one tick to ON_TICK, which checks survival again before
            // breaking.
            block.getLevel().scheduleUpdate(block.getPosition(), 1);
            return;
        }

        Block above = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));
        // Kelp landing on top means this block is no longer the tip, so its age is raised to the
        // maximum to stop its own growth.
        if (above != null && above.getState().getType() == BlockTypes.KELP &&
                block.getState().<Integer>ensureTrait(BlockTraits.KELP_AGE) != MAX_AGE) {
            block.set(block.getState().withTrait(BlockTraits.KELP_AGE, MAX_AGE), false, false);
        }
    };

    public static final TickBlockHandler ON_TICK = (block, random) -> {
        if (!CAN_SURVIVE.execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
        }
    };

    /**
     * A null random falls back to the thread-local generator.
     */
    public static final TickBlockHandler ON_RANDOM_TICK = (block, random) ->
            growNaturally(block, random == null ? ThreadLocalRandom.current() : random);

    public static final ComplexBlockHandler ON_REMOVE = block -> {
        Block below = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        // Only a segment pinned at the maximum is rerolled, to a random age below the maximum, so
        // it can grow again now that it is the top.
        if (below != null && below.getState().getType() == BlockTypes.KELP &&
                below.getState().<Integer>ensureTrait(BlockTraits.KELP_AGE) == MAX_AGE) {
            below.set(below.getState().withTrait(BlockTraits.KELP_AGE,
                    ThreadLocalRandom.current().nextInt(MAX_AGE)), false, false);
        }
    };

    public static final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        Level level = block.getLevel();
        Block tip = block;
        // Walks up through the kelp column to the first non-kelp block. An unloaded block, or
        // reaching the height limit, gives no result.
        while (tip.getPosition().getY() + 1 < level.getMaxHeight()) {
            Block above = level.getLoadedBlock(tip.getPosition().add(0, 1, 0));
            if (above == null) {
                return FertilizationResult.none();
            }

            if (above.getState().getType() != BlockTypes.KELP) {
                // The change is returned, not applied: one BlockChange places the next age of the
                // current top into the water above. For example, a top at age 3 gives a new tip at
                // age 4.
                return canGrowInto(above) ?
                        new FertilizationResult(List.of(new BlockChange(above, nextTip(tip.getState()))), List.of()) :
                        FertilizationResult.none();
            }
            tip = above;
        }
        return FertilizationResult.none();
    };

    /**
     * Drops one kelp whatever the age.
     */
    public static final BlockLootHandler GET_LOOT = (block, context) -> List.of(ItemStack.from(ItemTypes.KELP));

    public static final PickBlockHandler GET_PICK_BLOCK = block -> ItemStack.from(ItemTypes.KELP);

    private static void growNaturally(Block block, RandomGenerator random) {
        BlockState original = block.getState();
        // Three early exits: the block is already at the maximum age, the random roll fails, or
        // the block above would be at or past the height limit.
        if (original.<Integer>ensureTrait(BlockTraits.KELP_AGE) >= MAX_AGE ||
                random.nextDouble() >= GROWTH_CHANCE ||
                block.getPosition().getY() + 1 >= block.getLevel().getMaxHeight()) {
            return;
        }

        Block above = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));
        if (above == null || !canGrowInto(above)) {
            return;
        }

        BlockState replaced = above.getState();
        // Listeners may change the proposed state, since the state that gets applied is read back
        // from the event.
        BlockSpreadEvent event = new BlockSpreadEvent(above, block, nextTip(original));
        block.getLevel().getServer().getEventManager().fire(event);
        // Both states are compared by reference after the event. If a listener changed either
        // block, the growth is dropped instead of overwriting that change.
        if (!event.cancellation().isCancelled() && block.getLevel().getBlockState(block.getPosition()) == original &&
                block.getLevel().getBlockState(above.getPosition()) == replaced) {
            above.set(event.getNewState());
        }
    }

    private static BlockState nextTip(BlockState state) {
        // Age plus one, capped: MAX_AGE - 1 and MAX_AGE both give MAX_AGE.
        return state.withTrait(BlockTraits.KELP_AGE,
                Math.min(state.<Integer>ensureTrait(BlockTraits.KELP_AGE) + 1, MAX_AGE));
    }

    private static boolean canGrowInto(Block block) {
        // Only a liquid-type block holding water qualifies; the amount is not checked here.
        return block.getState().getType().isLiquid() && block.getLiquid().getType().isSameFamily(LiquidTypes.WATER);
    }
}
