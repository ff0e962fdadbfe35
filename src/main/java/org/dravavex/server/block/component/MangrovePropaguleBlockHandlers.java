/*
 * These are the behaviour handlers for mangrove propagules, built around one shared survival
 * check. A propagule either stands on a block below it or hangs from a block above it, and the
 * IS_HANGING trait decides which support CAN_SURVIVE tests. The random tick and fertilize handlers
 * both stop early when that check fails. A standing propagule becomes a tree from a
 * MangroveTreeGenerator plan, while a hanging one steps PROPAGULE_STAGE up to the end of its
 * range. The random tick writes a tree to the level itself through growTree, whereas fertilizing
 * only returns a FertilizationResult describing the changes. FERTILIZE_LEAVES belongs to leaves
 * blocks rather than to the propagule.
 */
package org.dravavex.server.block.component;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockGrowEvent;
import org.dravavex.api.event.level.StructureGrowEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.Direction;
import org.dravavex.server.level.feature.tree.MangroveTreeGenerator;

@UtilityClass
public class MangrovePropaguleBlockHandlers {
    /**
     * MAX_AGE is the last value of the stage trait's range. Placed propagules start at this stage,
     * and only propagules at this stage drop loot.
     */
    private static final int MAX_AGE = BlockTraits.PROPAGULE_STAGE.getRange().getEnd();

    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPos) -> {
        // Placement always gives a standing propagule at the final stage, so a placed propagule
        // drops itself when broken.
        return state.withTrait(BlockTraits.IS_HANGING, false).withTrait(BlockTraits.PROPAGULE_STAGE, MAX_AGE);
    };

    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        boolean hanging = block.getState().ensureTrait(BlockTraits.IS_HANGING);
        // A hanging propagule checks the block at y+1 and a standing one checks y-1. If that block
        // is not loaded, the lookup gives null and survival fails.
        Block support = block.getLevel().getLoadedBlock(block.getPosition().add(0, hanging ? 1 : -1, 0));
        return support != null && support.getState().is(hanging ? BlockTags.SUPPORTS_HANGING_MANGROVE_PROPAGULE : BlockTags.SUPPORTS_MANGROVE_PROPAGULE);
    };

    /**
     * On any neighbour change, the shared vegetation helper re-runs CAN_SURVIVE.
     */
    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = VegetationBlockHandlers.checkSurvival(CAN_SURVIVE);

    public static final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        BlockState state = block.getState();
        if (!CAN_SURVIVE.execute(block)) {
            return;
        }

        // The caller may pass a null random, so the thread-local generator is used in that case.
        random = random == null ? ThreadLocalRandom.current() : random;
        if (!state.ensureTrait(BlockTraits.IS_HANGING)) {
            // Standing propagule: a 1-in-7 roll per tick grows it into a mangrove tree.
            if (random.nextInt(7) == 0) {
                growTree(block, random);
            }
            return;
        }

        // Hanging propagule: advance one growth stage per random tick until it is
        // fully grown.
        int age = state.ensureTrait(BlockTraits.PROPAGULE_STAGE);
        if (age >= MAX_AGE) {
            return;
        }

        BlockState newState = state.incrementTrait(BlockTraits.PROPAGULE_STAGE);
        BlockGrowEvent event = new BlockGrowEvent(block, newState);
        block.getLevel().getServer().getEventManager().fire(event);
        if (!event.cancellation().isCancelled()) {
            // Listeners run during fire() and may alter the block. The grown state is written only
            // if the level still holds the same state reference that was read at the start.
            if (block.getLevel().getBlockState(block.getPosition()) == state) {
                // The state is taken from the event, so a listener can substitute a different
                // grown state.
                block.set(event.getNewState());
            }
        }
    };

    public static final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        BlockState state = block.getState();
        if (!CAN_SURVIVE.execute(block)) {
            return FertilizationResult.none();
        }

        if (!state.ensureTrait(BlockTraits.IS_HANGING)) {
            // nextFloat returns a value in [0, 1), so growth happens 45% of the time. For example,
            // a roll of 0.30 grows a tree and a roll of 0.62 leaves the block unchanged.
            if (random.nextFloat() >= 0.45f) {
                return FertilizationResult.unchanged();
            }
            MangroveTreeGenerator.Plan plan = MangroveTreeGenerator.generate(block, random);
            // A null plan counts as "unchanged" rather than "none". A non-null plan returns its
            // block changes along with its tree type.
            return plan == null ? FertilizationResult.unchanged()
                    : new FertilizationResult(plan.blocks(), List.of(), true, plan.type());
        }

        int age = state.ensureTrait(BlockTraits.PROPAGULE_STAGE);
        if (age >= MAX_AGE) {
            // A fully grown hanging propagule reports no effect at all.
            return FertilizationResult.none();
        }

        BlockState growState = state.incrementTrait(BlockTraits.PROPAGULE_STAGE);
        // Each fertilization advances the stage by exactly one, for example from 2 to 3.
        return new FertilizationResult(List.of(new BlockChange(block, growState)), List.of());
    };

    /**
     * Sprouts a hanging propagule from a leaves block, replacing the air just below the
     * leaves with a fresh hanging propagule.
     * <p>
     * This is applied to the leaves block, not the propagule.
     */
    public static final FertilizeBlockHandler FERTILIZE_LEAVES = (block, player, random) -> {
        // At the level's minimum height there is no position below this block inside the level.
        if (block.getPosition().getY() <= block.getLevel().getMinHeight()) {
            return FertilizationResult.none();
        }
        Block below = block.getLevel().getLoadedBlock(Direction.DOWN.relative(block.getPosition()));
        // Only the exact AIR state counts as free space. Any other state, or an unloaded block,
        // gives no result.
        if (below == null || below.getState() != BlockStates.AIR) {
            return FertilizationResult.none();
        }

        // A sprouted propagule starts at stage 0, so it drops nothing until it reaches MAX_AGE.
        BlockState propagule = BlockStates.MANGROVE_PROPAGULE
                .withTrait(BlockTraits.IS_HANGING, true)
                .withTrait(BlockTraits.PROPAGULE_STAGE, 0);
        return new FertilizationResult(List.of(new BlockChange(below, propagule)), List.of());
    };

    public static final BlockLootHandler GET_LOOT = (block, context) -> {
        int age = block.getState().ensureTrait(BlockTraits.PROPAGULE_STAGE);
        // A propagule at any stage below MAX_AGE drops nothing.
        return age == MAX_AGE ? List.of(ItemStack.from(ItemTypes.MANGROVE_PROPAGULE)) : List.of();
    };

    public static final PickBlockHandler GET_PICK_BLOCK = block -> ItemStack.from(ItemTypes.MANGROVE_PROPAGULE);

    /**
     * Grows the tree on the random-tick path. It fires a StructureGrowEvent and writes the planned
     * blocks only if the event is not cancelled and no affected block has changed since the plan
     * was made.
     */
    private static void growTree(Block block, RandomGenerator random) {
        MangroveTreeGenerator.Plan plan = MangroveTreeGenerator.generate(block, random);
        if (plan == null) {
            return;
        }

        Level level = block.getLevel();
        StructureGrowEvent event = new StructureGrowEvent(
                Location.from(block.getPosition(), level),
                plan.type(),
                false,
                null,
                plan.blocks());
        level.getServer().getEventManager().fire(event);
        // The growth is aborted if a listener cancelled it or if the propagule's own position no
        // longer holds the state it held at tick time.
        if (event.cancellation().isCancelled() || level.getBlockState(block.getPosition()) != block.getState()) {
            return;
        }

        // Only apply if every touched position is unchanged from when the plan was made.
        for (BlockChange change : event.getBlocks()) {
            Block current = level.getLoadedBlock(change.block().getPosition());
            // Each change holds the block as captured when the plan was built. Both the primary
            // and secondary states must still match, and the block must be in the same level. A
            // single mismatch abandons the whole tree, so it is never placed partially.
            if (change.block().getLevel() != level || current == null ||
                    current.getState() != change.block().getState() ||
                    current.getSecondaryState() != change.block().getSecondaryState()) {
                return;
            }
        }

        // All planned changes are written inside one batch of block updates.
        level.batchBlockUpdates(() -> {
            for (BlockChange change : event.getBlocks()) {
                change.block().set(change.newState());
            }
        });
    }
}
