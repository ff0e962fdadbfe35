/*
 * Handles icicles built on the shared speleothem handlers. Placement delegates to
 * SpeleothemBlockHandlers and then records whether the icicle is attached to a non-icicle block. A
 * random tick may grow a hanging start piece downward from packed ice, and it melts other pieces
 * by letting them fall or breaking them. Melting depends on the water-evaporates flag from
 * dimension 1, block light above 4, or a block tagged MELTS_ICICLE_ABOVE within two blocks below.
 */
package org.dravavex.server.block.component;

import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.level.CloudLevel;

@UtilityClass
public final class IcicleBlockHandlers {

    private static final float GROWTH_CHANCE = 0.011377778F;
    /**
     * Passed to growDownward as the length limit.
     */
    private static final int MAX_GROWTH_LENGTH = 4;

    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = (state, block, player, face, clickPos) -> {
        BlockState placed = SpeleothemBlockHandlers.RESOLVE_PLACEMENT_STATE.execute(state, block, player, face, clickPos);
        if (placed == null) {
            return null;
        }
        Block support = SpeleothemBlockHandlers.loadedVertical(block, SpeleothemBlockHandlers.hanging(placed) ? 1 : -1);
        // The supporting neighbour is at offset +1 when hanging and -1 otherwise; a null result
        // from the delegate is passed through unchanged.
        return placed.withTrait(BlockTraits.IS_ATTACHED, support != null && support.getState().getType() != BlockTypes.ICICLE);
    };

    public static final TickBlockHandler ON_RANDOM_TICK = (block, random) -> {
        CloudLevel level = (CloudLevel) block.getLevel();
        randomTick(
                block,
                random == null ? ThreadLocalRandom.current() : random,
                level.getBlockLightAt(block.getX(), block.getY(), block.getZ()),
                level.getDimension() == 1
        );
    };

    public static void randomTick(Block block, RandomGenerator random, int emittedBlockLight, boolean waterEvaporates) {
        // A start piece never melts here, so melting applies only to pieces whose supporting
        // neighbour is an icicle or unloaded.
        if (isStart(block) || !wouldMelt(block, emittedBlockLight, waterEvaporates)) {
            // About one random tick in ninety starts growth, and grow checks its own conditions
            // again.
            if (random.nextFloat() < GROWTH_CHANCE && SpeleothemBlockHandlers.hanging(block.getState()) && isStart(block)) {
                grow(block, emittedBlockLight, waterEvaporates);
            }
            return;
        }

        Block below = SpeleothemBlockHandlers.loadedVertical(block, -1);
        // A hanging piece falls when it is not a tip, or when the block below is loaded air;
        // anything else is broken.
        if (SpeleothemBlockHandlers.hanging(block.getState())
                && (!SpeleothemBlockHandlers.isTip(block.getState(), true) || below != null && below.getState() == BlockStates.AIR)) {
            block.requireComponent(BlockComponents.START_FALLING).execute(block);
        } else {
            breakNaturally(block);
        }
    }

    public static void grow(Block start, int emittedBlockLight, boolean waterEvaporates) {
        Block support = SpeleothemBlockHandlers.loadedVertical(start, 1);
        // Growth needs a hanging icicle start directly under loaded packed ice that would not
        // melt; any other case returns without change.
        if (start.getState().getType() != BlockTypes.ICICLE || !SpeleothemBlockHandlers.hanging(start.getState())
                || !isStart(start) || support == null || support.getState().getType() != BlockTypes.PACKED_ICE
                || wouldMelt(start, emittedBlockLight, waterEvaporates)) {
            return;
        }
        SpeleothemBlockHandlers.growDownward(start, MAX_GROWTH_LENGTH);
    }

    private static boolean wouldMelt(Block block, int emittedBlockLight, boolean waterEvaporates) {
        // A light level of 5 or more melts the icicle, while 4 does not.
        if (waterEvaporates || emittedBlockLight > 4) {
            return true;
        }
        // Looks one and two blocks below; unloaded blocks are skipped.
        for (int distance = 1; distance <= 2; distance++) {
            Block below = SpeleothemBlockHandlers.loadedVertical(block, -distance);
            if (below != null && below.getState().is(BlockTags.MELTS_ICICLE_ABOVE)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isStart(Block block) {
        // An unloaded supporting neighbour makes the piece not a start.
        Block support = SpeleothemBlockHandlers.loadedVertical(block, SpeleothemBlockHandlers.hanging(block.getState()) ? 1 : -1);
        return support != null && support.getState().getType() != BlockTypes.ICICLE;
    }

    private static void breakNaturally(Block block) {
        block.getLevel().breakBlock(block.getPosition(), ItemStack.EMPTY, null, true);
    }
}
