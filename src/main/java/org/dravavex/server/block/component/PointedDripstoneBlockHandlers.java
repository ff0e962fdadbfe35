/*
 * Runs the random-tick behaviour of pointed dripstone: each tick may drip fluid from a hanging
 * column and may grow a column. The tick handler draws one float for dripping and a separate one
 * for growth. Dripping finds the liquid or mud above the column's root and the tip below it. It
 * then either turns the mud to clay or schedules an update on a receiving block under the tip, and
 * spawns a drip particle. Growth needs a dripstone block with a water source above the root, and
 * either lengthens the hanging tip or grows a standing tip under it. Each block change fires an
 * event that can cancel it or replace the new state.
 */
package org.dravavex.server.block.component;

import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidType;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.event.block.BlockFormEvent;
import org.dravavex.api.event.block.BlockSpreadEvent;
import org.dravavex.api.level.particle.ParticleEmission;
import org.dravavex.api.level.particle.ParticleTypes;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.api.util.data.DripstoneThickness;
import org.dravavex.server.block.util.BlockShapeTransitions;
import org.dravavex.server.level.CloudLevel;

@UtilityClass
public class PointedDripstoneBlockHandlers {

    /**
     * The dripping float must fall below this before any search runs, so a lava chance above this
     * value would still be capped here.
     */
    private static final float WATER_TRANSFER_CHANCE = 0.17578125F;
    private static final float LAVA_TRANSFER_CHANCE = 0.05859375F;
    /**
     * Compared against its own float, so growing does not depend on whether the column dripped.
     */
    private static final float GROWTH_CHANCE = 0.011377778F;
    /**
     * The loops start at 1 and stop before this value, so they check at most ten blocks.
     */
    private static final int DRIP_SEARCH_LIMIT = 11;
    /**
     * findTip counts its start block as the first step, so it covers the start block and six more.
     */
    private static final int GROWTH_SEARCH_LIMIT = 7;
    /**
     * A full-height central column a quarter block wide; any collision shape overlapping it stops
     * the fall of a drip.
     */
    private static final BoundingBox DRIP_SPACE = new BoundingBox(0.375F, 0, 0.375F, 0.625F, 1, 0.625F);

    public static final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        // The random source may be null, in which case the thread-local generator is used.
        RandomGenerator generator = random != null ? random : ThreadLocalRandom.current();
        transferFluid(block, generator.nextFloat());
        if (generator.nextFloat() < GROWTH_CHANCE) {
            grow(block, generator);
        }
    };

    /**
     * Climbs up to ten blocks from root and returns the first free hanging tip. Returns null at an
     * unloaded block, or at a block holding liquid or a shape in the drip column.
     */
    public static @Nullable Block findTipAbove(Block root) {
        for (int i = 1; i < DRIP_SEARCH_LIMIT; i++) {
            Block block = SpeleothemBlockHandlers.loadedVertical(root, i);
            if (block == null) return null;
            if (isFreeTip(block)) return block;
            if (blocksDripping(block)) return null;
        }
        return null;
    }

    public static @Nullable LiquidType fillingFluid(Block tip) {
        FluidSource source = fluidSource(tip);
        return source == null ? null : source.fluid();
    }

    /**
     * random is the tick's first float. For example, 0.1 passes the water check but fails the lava
     * check at about 0.0586, so a lava column does not drip on that tick.
     */
    public static void transferFluid(Block tip, float random) {
        if (random >= WATER_TRANSFER_CHANCE || isInvalidStalactiteStart(tip)) return;
        FluidSource source = fluidSource(tip);
        if (source == null) return;
        if (random >= (source.fluid() == LiquidTypes.WATER ? WATER_TRANSFER_CHANCE : LAVA_TRANSFER_CHANCE)) return;

        // Walks down the hanging column to its TIP block; a broken column or one longer than the
        // limit gives null.
        Block currentTip = findTip(tip, DRIP_SEARCH_LIMIT);
        if (currentTip == null) return;

        // Mud above the root becomes clay instead of feeding a receiver below, and the particle
        // appears only if the clay was actually placed.
        if (source.block().getState().getType() == BlockTypes.MUD) {
            Block mud = source.block();
            BlockState converted = BlockTypes.CLAY.getDefaultState();
            BlockFormEvent formEvent = new BlockFormEvent(mud, converted);
            mud.getLevel().getServer().getEventManager().fire(formEvent);
            // Comparing the current state with the one read earlier means nothing is written if
            // the mud changed while the event was handled.
            if (!formEvent.cancellation().isCancelled() && mud.getLevel().getBlockState(mud.getPosition()) == mud.getState() &&
                    mud.getLevel().setBlockState(mud.getPosition(), formEvent.getNewState())) {
                if (mud.getLevel() instanceof CloudLevel level) {
                    BlockShapeTransitions.pushEntitiesUp(level, mud.getPosition(), mud.getState(), formEvent.getNewState());
                }
                drip(currentTip, source.fluid());
            }
            return;
        }

        // The first block below the tip that can take this fluid gets the update. A receiver three
        // blocks down, for example, is updated after 53 ticks.
        for (int i = 1; i < DRIP_SEARCH_LIMIT; i++) {
            Block below = SpeleothemBlockHandlers.loadedVertical(currentTip, -i);
            if (below == null) return;
            if (CauldronBlockHandlers.canReceiveDrip(below, source.fluid())) {
                // The receiving block is updated after a delay that grows with the fall distance.
                below.getLevel().scheduleUpdate(below.getPosition(), 50 + i);
                drip(currentTip, source.fluid());
                return;
            }
            if (blocksDripping(below)) return;
        }
    }

    /**
     * Only a root passes: a hanging dripstone with no pointed dripstone above it, a dripstone
     * block above that, and a water-family source above that.
     */
    public static void grow(Block root, RandomGenerator random) {
        if (isInvalidStalactiteStart(root)) return;
        Block above = SpeleothemBlockHandlers.loadedVertical(root, 1);
        Block atopAbove = SpeleothemBlockHandlers.loadedVertical(root, 2);
        if (above == null || atopAbove == null || above.getState().getType() != BlockTypes.DRIPSTONE_BLOCK ||
                !atopAbove.getLiquid().isSource() || !atopAbove.getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
            return;
        }

        Block tip = findTip(root, GROWTH_SEARCH_LIMIT);
        if (tip == null || !isFreeTip(tip) || !canTipGrow(tip)) return;

        // Half the time the hanging tip lengthens. Otherwise the code looks below it for a
        // standing tip to grow or a place to start one.
        if (random.nextBoolean()) {
            extend(tip);
            return;
        }

        // Scans up to ten blocks under the tip and stops at an unloaded block or any liquid.
        for (int distance = 1; distance <= 10; distance++) {
            Block target = SpeleothemBlockHandlers.loadedVertical(tip, -distance);
            if (target == null || !target.getLiquid().isEmpty()) return;

            if (isPointed(target.getState(), false) && isTip(target.getState(), false) && canTipGrow(target)) {
                extend(target);
                return;
            }

            if (target.getState() == BlockStates.AIR && SpeleothemBlockHandlers.canSurvive(target, BlockTypes.POINTED_DRIPSTONE, false)) {
                Block below = SpeleothemBlockHandlers.loadedVertical(target, -1);
                // A new standing tip is started only if the block under it is loaded and holds no
                // water-family liquid.
                if (below != null && !below.getLiquid().getType().isSameFamily(LiquidTypes.WATER)) {
                    spread(tip, target, pointed(false, DripstoneThickness.TIP));
                    return;
                }
            }

            if (blocksDripping(target)) return;
        }
    }

    /**
     * The direction follows the start block's orientation. Null is returned if the chain reaches
     * an unloaded block, a block that is not pointed dripstone, or one with the other orientation.
     */
    private static @Nullable Block findTip(Block start, int limit) {
        final boolean hanging = SpeleothemBlockHandlers.hanging(start.getState());
        Block block = start;
        for (int i = 0; i < limit; i++) {
            if (block == null || !isPointed(block.getState(), hanging)) return null;
            // MERGE does not count here, so a merged column has no tip to grow from.
            if (isTip(block.getState(), false)) return block;
            block = SpeleothemBlockHandlers.loadedVertical(block, hanging ? -1 : 1);
        }
        return null;
    }

    /**
     * Climbs through the hanging column to its root; the block directly above the root decides the
     * fluid. Mud counts as water unless it is in a CloudLevel whose dimension is 1. Any other
     * block must hold a source of the water or lava family.
     */
    private static @Nullable FluidSource fluidSource(Block tip) {
        if (!isPointed(tip.getState(), true)) return null;
        for (int i = 1; i < DRIP_SEARCH_LIMIT; i++) {
            Block root = SpeleothemBlockHandlers.loadedVertical(tip, i);
            if (root == null) return null;
            if (isPointed(root.getState(), true)) continue;

            // A standing pointed dripstone directly above the column means it has no fluid source.
            if (root.getState().getType() == BlockTypes.POINTED_DRIPSTONE) return null;
            Block source = SpeleothemBlockHandlers.loadedVertical(root, 1);
            if (source == null) return null;
            if (source.getState().getType() == BlockTypes.MUD &&
                    (!(source.getLevel() instanceof CloudLevel level) || level.getDimension() != 1)) {
                return new FluidSource(source, LiquidTypes.WATER);
            }

            LiquidState liquid = source.getLiquid();
            if (liquid.isSource() && liquid.getType().isSameFamily(LiquidTypes.WATER)) return new FluidSource(source, LiquidTypes.WATER);
            if (liquid.isSource() && liquid.getType().isSameFamily(LiquidTypes.LAVA)) return new FluidSource(source, LiquidTypes.LAVA);
            return null;
        }
        return null;
    }

    private static boolean blocksDripping(Block block) {
        return !block.getLiquid().isEmpty() || block.getCollisionShape(CollisionContext.empty()).overlaps(DRIP_SPACE);
    }

    /**
     * Fails for a stalactite that has another pointed dripstone above it, so only the topmost
     * segment acts.
     */
    private static boolean isInvalidStalactiteStart(Block block) {
        Block above = SpeleothemBlockHandlers.loadedVertical(block, 1);
        return !isPointed(block.getState(), true) || above == null || above.getState().getType() == BlockTypes.POINTED_DRIPSTONE;
    }

    private static boolean isFreeTip(Block block) {
        return isPointed(block.getState(), true) && isTip(block.getState(), false) && block.getLiquid().isEmpty();
    }

    /**
     * The space in the growth direction must be loaded and free of liquid. It must also be air or
     * an opposite-facing TIP the growth can merge with.
     */
    private static boolean canTipGrow(Block tip) {
        boolean hanging = SpeleothemBlockHandlers.hanging(tip.getState());
        Block space = SpeleothemBlockHandlers.loadedVertical(tip, hanging ? -1 : 1);
        if (space == null || !space.getLiquid().isEmpty()) return false;
        BlockState state = space.getState();
        return state == BlockStates.AIR || isPointed(state, !hanging) && isTip(state, false);
    }

    /**
     * When an opposite tip is in the way, that tip becomes MERGE first. This block is then
     * re-read, because the first change may have altered it, and becomes MERGE only if it is still
     * a tip or merge of its own orientation.
     */
    private static void extend(Block tip) {
        boolean hanging = SpeleothemBlockHandlers.hanging(tip.getState());
        Block target = SpeleothemBlockHandlers.loadedVertical(tip, hanging ? -1 : 1);
        if (target == null) return;
        if (isPointed(target.getState(), !hanging) && isTip(target.getState(), false)) {
            if (spread(tip, target, pointed(!hanging, DripstoneThickness.MERGE))) {
                Block refreshedTip = tip.refresh();
                if (isPointed(refreshedTip.getState(), hanging) && isTip(refreshedTip.getState(), true)) {
                    spread(target, refreshedTip, pointed(hanging, DripstoneThickness.MERGE));
                }
            }
            return;
        }
        if (target.getState() == BlockStates.AIR) {
            spread(tip, target, pointed(hanging, DripstoneThickness.TIP));
        }
    }

    /**
     * Writes the event's possibly replaced state, not the requested one, and only if the event was
     * not cancelled and the target still holds the state read earlier. Returns whether the write
     * happened.
     */
    private static boolean spread(Block from, Block to, BlockState state) {
        BlockSpreadEvent event = new BlockSpreadEvent(to, from, state);
        to.getLevel().getServer().getEventManager().fire(event);
        return !event.cancellation().isCancelled() && to.getLevel().getBlockState(to.getPosition()) == to.getState() &&
                to.getLevel().setBlockState(to.getPosition(), event.getNewState());
    }

    private static void drip(Block tip, LiquidType fluid) {
        // The particle starts at the horizontal centre of the tip's outline, a sixteenth of a
        // block below its bottom.
        BoundingBox bounds = tip.getOutlineShape().bounds();
        tip.getLevel().spawnParticle(
                new ParticleEmission(fluid == LiquidTypes.LAVA ? ParticleTypes.STALACTITE_DRIP_LAVA : ParticleTypes.STALACTITE_DRIP_WATER),
                tip.getPosition().toFloat().add((bounds.getMinX() + bounds.getMaxX()) * 0.5F, bounds.getMinY() - 0.0625F,
                        (bounds.getMinZ() + bounds.getMaxZ()) * 0.5F));
    }

    private static boolean isPointed(BlockState state, boolean hanging) {
        return state.getType() == BlockTypes.POINTED_DRIPSTONE && SpeleothemBlockHandlers.hanging(state) == hanging;
    }

    /**
     * allowMerge lets a MERGE block count as a tip as well as a TIP block.
     */
    private static boolean isTip(BlockState state, boolean allowMerge) {
        DripstoneThickness thickness = state.ensureTrait(BlockTraits.DRIPSTONE_THICKNESS);
        return thickness == DripstoneThickness.TIP || allowMerge && thickness == DripstoneThickness.MERGE;
    }

    private static BlockState pointed(boolean hanging, DripstoneThickness thickness) {
        return BlockTypes.POINTED_DRIPSTONE.getDefaultState()
                .withTrait(BlockTraits.IS_HANGING, hanging)
                .withTrait(BlockTraits.DRIPSTONE_THICKNESS, thickness);
    }

    private record FluidSource(Block block, LiquidType fluid) {
    }
}
