/*
 * Grows vines one block at a time in a fixed direction away from a supporting block: cave and
 * weeping vines grow downward and twisting vines grow upward. Each constant pairs its direction
 * with a plain block type and an integer age trait, and the instance methods return handlers bound
 * to that constant for placement, survival, neighbour updates, ticks and bone meal. A vine
 * survives while the block behind it is the same vine or has a sturdy full face, and losing that
 * support schedules a tick that breaks it. Only cave vines can also take the head or body berry
 * types, which the static handlers harvest, drop and pick.
 */
package org.dravavex.server.block.component;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.SupportType;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.block.trait.IntegerBlockTrait;
import org.dravavex.api.event.entity.EntityChangeBlockEvent;
import org.dravavex.api.event.player.PlayerHarvestBlockEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.util.Direction;

public enum GrowingVines {

    CAVE(Direction.DOWN, BlockTypes.CAVE_VINES, BlockTraits.CAVE_VINE_AGE),
    TWISTING(Direction.UP, BlockTypes.TWISTING_VINES, BlockTraits.TWISTING_VINES_AGE),
    WEEPING(Direction.DOWN, BlockTypes.WEEPING_VINES, BlockTraits.WEEPING_VINES_AGE);

    /**
     * Vines at age 25 or above stop growing on ticks, and bone meal never raises the age past it.
     */
    private static final int MAX_AGE = 25;

    private final Direction growthDirection;
    private final BlockType plain;
    private final IntegerBlockTrait ageTrait;

    GrowingVines(Direction growthDirection, BlockType plain, IntegerBlockTrait ageTrait) {
        this.growthDirection = growthDirection;
        this.plain = plain;
        this.ageTrait = ageTrait;
    }

    public SurviveBlockHandler survival() {
        return this::canSurvive;
    }

    public PlacementStateHandler placement() {
        return (state, block, player, face, clickPos) -> {
            // Returns null when the position already holds this vine family or nothing supports
            // it.
            if (contains(block.getState().getType()) || !canSurvive(block)) {
                return null;
            }
            // A player placement rolls a random age from 0 to 24; otherwise the age in the
            // incoming state is kept.
            int age = player == null ? age(state) : ThreadLocalRandom.current().nextInt(MAX_AGE);
            return state(age, hasBerries(state), isTip(block));
        };
    }

    public NeighborBlockHandler neighborChanged() {
        return (block, neighbor) -> {
            if (!canSurvive(block)) {
                // The break is left to supportTick one tick later instead of happening inside the
                // neighbour update.
                block.getLevel().scheduleUpdate(block.getPosition(), 1);
            } else {
                // Only changes a supported cave vine with berries, switching it between the head
                // and body berry types as its tip status changes.
                updateBerryForm(block);
            }
        };
    }

    public TickBlockHandler supportTick() {
        return (block, random) -> {
            if (!canSurvive(block)) {
                block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
            }
        };
    }

    public TickBlockHandler growthTick() {
        return (block, random) -> {
            BlockState current = block.getState();
            int age = age(current);
            // Growth needs an age below 25, a 10% roll, and support behind the vine.
            if (age >= MAX_AGE || random.nextFloat() >= 0.1F || !canSurvive(block)) {
                return;
            }

            Block growth = block.getSide(growthDirection);
            if (VineBlockHandlers.isEmpty(growth)) {
                // The new block is one age older and always a tip. Only cave vines can carry
                // berries, with an 11% chance.
                BlockState nextState = state(age + 1, this == CAVE && random.nextFloat() < 0.11F, true);
                VineBlockHandlers.spread(block, growth, nextState);
            }
        };
    }

    public FertilizeBlockHandler fertilizer() {
        return (block, cause, random) -> this == CAVE ? fertilizeCaveVine(block) : growWithBonemeal(block, random);
    }

    /**
     * For a block in any vine family, returns whether it is that family's tip; any other block
     * type returns true.
     */
    public static boolean canPrune(Block block) {
        BlockType type = block.getState().getType();
        if (CAVE.contains(type)) {
            return CAVE.isTip(block);
        }
        if (TWISTING.contains(type)) {
            return TWISTING.isTip(block);
        }
        return !WEEPING.contains(type) || WEEPING.isTip(block);
    }

    private boolean contains(BlockType type) {
        // The cave family also includes both berry types, while the other families match only
        // their plain type.
        return type == plain || this == CAVE && (type == BlockTypes.CAVE_VINES_BODY_WITH_BERRIES || type == BlockTypes.CAVE_VINES_HEAD_WITH_BERRIES);
    }

    private boolean canSurvive(Block block) {
        Block previous = block.getSide(growthDirection.getOpposite());
        // For a cave vine growing down, the block above must be cave vine or have a sturdy full
        // face on its bottom side.
        return contains(previous.getState().getType()) || previous.isFaceSturdy(growthDirection, SupportType.FULL);
    }

    private boolean isTip(Block block) {
        // A vine is a tip when the block ahead in its growth direction is not the same family.
        return !contains(block.getSide(growthDirection).getState().getType());
    }

    private void updateBerryForm(Block block) {
        BlockState current = block.getState();
        if (this != CAVE || !hasBerries(current)) {
            return;
        }
        BlockState next = state(age(current), true, isTip(block));
        // The state is set only when a different one results, compared by reference, so an
        // unchanged vine is not rewritten.
        if (next != current) {
            block.set(next);
        }
    }

    private FertilizationResult growWithBonemeal(Block block, RandomGenerator random) {
        Block tip = block;
        // Walks to the last vine of the family, so bone meal on any segment grows from the end.
        while (!isTip(tip)) {
            tip = tip.getSide(growthDirection);
        }

        Block target = tip.getSide(growthDirection);
        int age = age(tip.getState());
        List<BlockChange> changes = new ArrayList<>();
        double chance = 1f;
        // The first step always passes because nextDouble is below 1.0. Each later step passes
        // with a chance multiplied by 0.826, so a second block appears with chance 0.826 and a
        // third about 0.563 overall. The changes are only returned, not applied here.
        while (VineBlockHandlers.isEmpty(target) && random.nextDouble() < chance) {
            age = Math.min(MAX_AGE, age + 1);
            changes.add(new BlockChange(target, state(age, false, true)));
            target = target.getSide(growthDirection);
            chance *= 0.826;
        }
        return new FertilizationResult(changes, List.of());
    }

    private static FertilizationResult fertilizeCaveVine(Block block) {
        BlockState state = block.getState();
        // Bone meal on a cave vine only adds berries, and it does nothing to a vine that already
        // has them.
        if (hasBerries(state)) {
            return FertilizationResult.none();
        }
        BlockState berries = CAVE.state(CAVE.age(state), true, CAVE.isTip((block)));
        return new FertilizationResult(List.of(new BlockChange(block, berries)), List.of());
    }

    private BlockState state(int age, boolean berries, boolean tip) {
        BlockType type = plain;
        // The tip flag matters only for a berried cave vine, choosing head over body; every other
        // case uses the plain type.
        if (this == CAVE && berries) {
            type = tip ? BlockTypes.CAVE_VINES_HEAD_WITH_BERRIES : BlockTypes.CAVE_VINES_BODY_WITH_BERRIES;
        }
        return type.getDefaultState().withTrait(ageTrait, age);
    }

    private int age(BlockState state) {
        return state.ensureTrait(ageTrait);
    }

    private static boolean hasBerries(BlockState state) {
        BlockType type = state.getType();
        return type == BlockTypes.CAVE_VINES_HEAD_WITH_BERRIES || type == BlockTypes.CAVE_VINES_BODY_WITH_BERRIES;
    }

    public static final UseBlockHandler HARVEST_BERRIES = (block, player, face, item) -> {
        BlockState original = block.getState();
        // Returns false when there is no player, the item is bone meal, or the block carries no
        // berries.
        if (player == null || item.getType() == ItemTypes.BONE_MEAL || !hasBerries(original)) {
            return false;
        }
        // Shears on a tip that is still growing, below age 25, are not handled here either.
        if (item.getType() == ItemTypes.SHEARS && CAVE.age(original) < MAX_AGE && CAVE.isTip(block)) {
            return false;
        }
        Level level = block.getLevel();
        // Picking keeps the age and drops the berries, leaving the plain cave vine type.
        BlockState picked = CAVE.state(CAVE.age(original), false, false);
        EntityChangeBlockEvent change = new EntityChangeBlockEvent(player, block, picked);
        level.getServer().getEventManager().fire(change);
        // A cancelled event, or a listener that changed the block from the state read at the
        // start, still returns true but changes nothing.
        if (change.cancellation().isCancelled() || level.getBlockState(block.getPosition()) != original) {
            return true;
        }

        // Listeners may change the harvested items, so the drops are read back from the event
        // after firing.
        PlayerHarvestBlockEvent harvest = new PlayerHarvestBlockEvent(player, block, List.of(ItemStack.from(ItemTypes.GLOW_BERRIES)));
        level.getServer().getEventManager().fire(harvest);
        if (harvest.cancellation().isCancelled() || level.getBlockState(block.getPosition()) != original) {
            return true;
        }

        // The block is updated before drops spawn at its centre, offset 0.5 on each axis; null or
        // empty stacks are skipped.
        block.set(picked);
        for (ItemStack drop : harvest.getItemsHarvested()) {
            if (drop != null && !drop.isEmpty()) {
                level.dropItem(block.getPosition().toFloat().add(0.5f, 0.5f, 0.5f), drop);
            }
        }
        level.playSound(block.getPosition(), SoundTypes.PICK_BERRIES_CAVE_VINES);
        return true;
    };

    /**
     * Only a vine carrying berries yields loot, a single glow berry stack.
     */
    public static final BlockLootHandler CAVE_LOOT = (block, context) ->
            hasBerries(block.getState()) ? List.of(ItemStack.from(ItemTypes.GLOW_BERRIES)) : List.of();

    public static final PickBlockHandler PICK_CAVE_VINE = block -> ItemStack.from(ItemTypes.GLOW_BERRIES);
}
