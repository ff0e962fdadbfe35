/*
 * Runs a big dripleaf column: stem blocks topped by one head block, told apart by DRIPLEAF_HEAD.
 * Placement makes the new block an untilted head. The neighbour and state-change handlers break a
 * head that can no longer stand at once, and give a failing stem a one-tick scheduled update that
 * ON_TICK then uses to break it. Only the head tilts, and every tilt change goes through setTilt,
 * which schedules the next update for its new tilt. Contact with an entity or a projectile starts
 * the tilt, and ON_TICK moves it one step on each scheduled update.
 */
package org.dravavex.server.block.component;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockChange;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.FertilizationResult;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.EntityInsideBlockHandler;
import org.dravavex.api.block.component.FertilizeBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PickBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.ProjectileHitBlockHandler;
import org.dravavex.api.block.component.SurviveBlockHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.entity.EntityChangeBlockEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.util.data.DripleafTilt;
import org.dravavex.server.block.util.PhysicalInteractions;
import org.dravavex.server.block.util.RedstoneSignals;

@UtilityClass
public final class BigDripleafBlockHandlers {

    /**
     * The new block is always an untilted head, and it takes its facing from a dripleaf directly
     * below so the whole column points one way.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, click) -> {
        BlockState below = block.getRelativeState(0, -1, 0);

        BlockState placement = DefaultPlacementStateHandler.INSTANCE.execute(state, block, player, face, click);

        // A block placed on a head is still made a head; the old head below becomes a stem when
        // ON_NEIGHBOUR_CHANGED sees a head above it.
        if (below.getType() == BlockTypes.BIG_DRIPLEAF) {
            placement = placement.withTrait(BlockTraits.CARDINAL_DIRECTION, below.ensureTrait(BlockTraits.CARDINAL_DIRECTION));
        }

        return placement
                .withTrait(BlockTraits.DRIPLEAF_HEAD, true)
                .withTrait(BlockTraits.DRIPLEAF_TILT, DripleafTilt.NONE);
    };

    /**
     * Returns false when the block below is not loaded. A block is supported by a block in
     * SUPPORTS_BIG_DRIPLEAF, or by a dripleaf below, unless this block is a stem and the block
     * below is a head. For example, a stem standing on a head is not supported, but a head
     * standing on a head is.
     */
    public static final SurviveBlockHandler CAN_SURVIVE = block -> {
        Block below = block.getLevel().getLoadedBlock(block.getPosition().add(0, -1, 0));
        if (below == null) return false;

        boolean head = block.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD);
        boolean supported = below.getState().is(BlockTags.SUPPORTS_BIG_DRIPLEAF) ||
                below.getState().getType() == BlockTypes.BIG_DRIPLEAF &&
                        (head || !below.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD));

        if (!head && supported) {
            // Stem has to have another dripleaf block above
            Block above = block.getLevel().getLoadedBlock(block.getPosition().add(0, 1, 0));
            return above != null && above.getState().getType() == BlockTypes.BIG_DRIPLEAF;
        }

        return supported;
    };

    /**
     * A head that cannot survive breaks at once, while a stem only schedules a one-tick update so
     * that ON_TICK breaks it.
     */
    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, neighbor) -> {
        BlockState state = block.getState();
        if (!CAN_SURVIVE.execute(block)) {
            if (state.ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
                block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
            } else {
                block.getLevel().scheduleUpdate(block.getPosition(), 1);
            }
            return;
        }

        if (!state.ensureTrait(BlockTraits.DRIPLEAF_HEAD)) return;

        BlockState above = block.getRelativeState(0, 1, 0);
        // A head with another head above it was just built on, so it is demoted to a stem;
        // otherwise a redstone signal snaps the leaf back flat.
        if (above.getType() == BlockTypes.BIG_DRIPLEAF && above.ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
            block.set(stem(state));
        } else if (RedstoneSignals.hasNeighborSignal(block)) {
            setTilt(block, DripleafTilt.NONE, null);
        }
    };

    /**
     * For a stem, this replaces any pending update at its position, and re-adds a one-tick update
     * only when the stem can no longer stand.
     */
    public static final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        if (!block.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
            block.getLevel().cancelScheduledUpdate(block.getPosition());
            if (!CAN_SURVIVE.execute(block)) {
                block.getLevel().scheduleUpdate(block.getPosition(), 1);
            }
        }
    };

    public static final EntityInsideBlockHandler ON_ENTITY_INSIDE = (block, entity, precise) -> {
        if (!block.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD)) return;

        // The tilt starts only on a flat head with no redstone signal, and only for an entity on
        // the ground whose Y is above the block's Y plus 0.6875, meaning it stands on the leaf
        // rather than inside the stem space.
        if (block.getState().ensureTrait(BlockTraits.DRIPLEAF_TILT) != DripleafTilt.NONE ||
                !entity.isOnGround() || entity.getPosition().getY() <= block.getPosition().getY() + 0.6875f
                || RedstoneSignals.hasNeighborSignal(block)) {
            return;
        }

        if (!PhysicalInteractions.allowed(block, entity)) return;

        // Passing the entity makes setTilt fire a cancellable change event before anything is
        // written.
        setTilt(block, DripleafTilt.UNSTABLE, entity);
    };

    public static final ProjectileHitBlockHandler ON_PROJECTILE_HIT = (hit, projectile) -> {
        Block block = hit.block();
        if (block.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
            // A projectile skips straight to full tilt; it is the entity of the change event.
            setTilt(block, DripleafTilt.FULL_TILT, projectile);
        }
    };

    /**
     * Any block that cannot survive is broken here, so both the stems' one-tick updates and the
     * heads' tilt updates end in a break when support is gone.
     */
    public static final TickBlockHandler ON_TICK = (block, random) -> {
        if (!CAN_SURVIVE.execute(block)) {
            block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
            return;
        }

        BlockState state = block.getState();
        if (!state.ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
            return;
        }

        DripleafTilt next;
        if (RedstoneSignals.hasNeighborSignal(block)) {
            next = DripleafTilt.NONE;
        } else {
            // Worked cycle: an entity sets UNSTABLE (update in 10), which becomes PARTIAL_TILT
            // (10), then FULL_TILT (100), then NONE with no further update. A redstone signal
            // forces NONE at any step.
            next = switch (state.ensureTrait(BlockTraits.DRIPLEAF_TILT)) {
                case NONE, FULL_TILT -> DripleafTilt.NONE;
                case UNSTABLE -> DripleafTilt.PARTIAL_TILT;
                case PARTIAL_TILT -> DripleafTilt.FULL_TILT;
            };
        }

        setTilt(block, next, null);
    };

    /**
     * Walks up from the fertilized block through the stems to the head, and gives up on reaching
     * the height limit, an unloaded block, or a non-dripleaf gap. The column grows only when the
     * block above the head is loaded, under the height limit, and not blocking growth. The changes
     * are returned rather than applied: the head becomes a stem and the block above becomes the
     * new head.
     */
    public static final FertilizeBlockHandler FERTILIZE = (block, player, random) -> {
        Block head = block;
        while (!head.getState().ensureTrait(BlockTraits.DRIPLEAF_HEAD)) {
            if (head.getPosition().getY() + 1 >= head.getLevel().getMaxHeight()) return FertilizationResult.none();

            Block above = head.getLevel().getLoadedBlock(head.getPosition().add(0, 1, 0));
            if (above == null || above.getState().getType() != BlockTypes.BIG_DRIPLEAF) return FertilizationResult.none();
            head = above;
        }

        if (head.getPosition().getY() + 1 >= head.getLevel().getMaxHeight()) return FertilizationResult.none();

        Block headAbove = head.getLevel().getLoadedBlock(head.getPosition().add(0, 1, 0));
        if (headAbove == null || blocksGrowth(headAbove)) return FertilizationResult.none();

        // The new head takes its facing from the block that was fertilized, not from the old head.
        BlockState grown = head.getState().withTrait(BlockTraits.DRIPLEAF_HEAD, true)
                .withTrait(BlockTraits.DRIPLEAF_TILT, DripleafTilt.NONE)
                .withTrait(BlockTraits.CARDINAL_DIRECTION, block.getState().ensureTrait(BlockTraits.CARDINAL_DIRECTION));

        return new FertilizationResult(List.of(
                new BlockChange(head, stem(grown)),
                new BlockChange(headAbove, grown)
        ), List.of());
    };

    /**
     * Heads and stems alike drop one big dripleaf item, and picking gives the same item.
     */
    public static final BlockLootHandler GET_LOOT = (block, context) -> {
        return List.of(ItemStack.from(ItemTypes.BIG_DRIPLEAF));
    };

    public static final PickBlockHandler GET_PICK_BLOCK = block -> ItemStack.from(ItemTypes.BIG_DRIPLEAF);

    /**
     * Clears both the head flag and the tilt, so a demoted stem never keeps a tilt value.
     */
    public static BlockState stem(BlockState state) {
        return state.withTrait(BlockTraits.DRIPLEAF_HEAD, false)
                .withTrait(BlockTraits.DRIPLEAF_TILT, DripleafTilt.NONE);
    }

    public static boolean blocksGrowth(Block block) {
        BlockState state = block.getState();
        // Growth is blocked by anything except the AIR state (compared by reference), a small
        // dripleaf, or a liquid block whose liquid is in the water family. So lava blocks growth
        // but water does not.
        return state != BlockStates.AIR && state.getType() != BlockTypes.SMALL_DRIPLEAF_BLOCK &&
                (!state.getType().isLiquid() || !block.getLiquid().getType().isSameFamily(LiquidTypes.WATER));
    }

    /**
     * Only an entity-caused change fires EntityChangeBlockEvent, and a cancelled event stops
     * everything, including sound and scheduling.
     */
    private void setTilt(Block block, DripleafTilt tilt, @Nullable Entity entity) {
        Level level = block.getLevel();
        BlockState state = block.getState();
        DripleafTilt previous = state.ensureTrait(BlockTraits.DRIPLEAF_TILT);
        BlockState tilted = state.withTrait(BlockTraits.DRIPLEAF_TILT, tilt);
        if (entity != null) {
            EntityChangeBlockEvent event = new EntityChangeBlockEvent(entity, block, tilted);
            level.getServer().getEventManager().fire(event);
            if (event.cancellation().isCancelled()) return;
        }

        // The state is read again and compared by reference, so a change made by an event listener
        // in the meantime aborts the tilt.
        if (level.getBlockState(block.getPosition()) != state) return;

        // When the tilt is unchanged nothing is written, but the sound and scheduling below still
        // run; a repeated full tilt replays the sound and restarts the 100 delay.
        if (previous != tilt && !level.setBlockState(block.getPosition(), tilted, false, false)) return;

        // Sound examples: NONE to UNSTABLE is silent, UNSTABLE to PARTIAL_TILT plays tilt-down,
        // FULL_TILT to NONE plays tilt-up, and NONE to NONE is silent. FULL_TILT plays every time.
        if (tilt == DripleafTilt.FULL_TILT || tilt != DripleafTilt.UNSTABLE && previous != tilt) {
            level.playSound(block.getPosition(), tilt == DripleafTilt.NONE ? SoundTypes.TILT_UP_BIG_DRIPLEAF : SoundTypes.TILT_DOWN_BIG_DRIPLEAF,
                    1, ThreadLocalRandom.current().nextFloat(0.8f, 1.2f));
        }

        // A delay of 0 for NONE means no update is scheduled, which ends the tilt cycle until
        // something starts it again.
        int delay = switch (tilt) {
            case NONE -> 0;
            case UNSTABLE, PARTIAL_TILT -> 10;
            case FULL_TILT -> 100;
        };
        if (delay > 0) {
            level.scheduleUpdate(block.getPosition(), delay);
        }
    }
}
