/*
 * Runs a redstone comparator through block component handlers. Placement facing comes from the
 * player, and neighbour changes, use and the added handler schedule an update for the block. The
 * tick reads the rear input and the stronger side signal and computes the output in compare or
 * subtract mode. It stores that output in a ComparatorBlockEntity, switches between the powered
 * and unpowered types, and notifies blocks around it. Other blocks read that stored output through
 * GET_REDSTONE_SIGNAL, only on the face opposite the input.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.BooleanBlockStateHandler;
import org.dravavex.api.block.component.ComparatorOutputHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.NeighborBlockHandler;
import org.dravavex.api.block.component.PlacementStateHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.util.Direction;
import org.dravavex.server.blockentity.ComparatorBlockEntity;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

@UtilityClass
public class ComparatorBlockHandlers {

    /**
     * The comparator faces opposite the player's horizontal direction. With no player, the
     * incoming state is kept unchanged.
     */
    public static final PlacementStateHandler RESOLVE_PLACEMENT_STATE = ((blockState, block, player, face,
                                                                           clickPosition) -> player == null
            ? blockState
            : blockState.withTrait(BlockTraits.CARDINAL_DIRECTION, player.getHorizontalDirection().getOpposite().getCardinalDirection()));

    public static final ComplexBlockHandler SCHEDULE_UPDATE = block -> block.getLevel().scheduleUpdate(block.getPosition(), 2);

    public static final NeighborBlockHandler ON_NEIGHBOUR_CHANGED = (block, face) -> SCHEDULE_UPDATE.execute(block);

    /**
     * ON_TICK swaps between the powered and unpowered types and notifies on its own. The refreshed
     * state is checked here so that swap does not notify again; only a real removal does.
     */
    public static final ComplexBlockHandler ON_REMOVE = block -> {
        if (!isComparator(block.refresh())) notifyOutput(block);
    };

    /**
     * Null, spectator and adventure players cannot toggle subtract mode. Each use flips the trait
     * and schedules a recalculation.
     */
    public static final UseBlockHandler USE = (block, player, face, item) -> {
        if (player == null || player.isSpectator() || player.isAdventure()) return false;
        block.set(block.getState().withTrait(BlockTraits.IS_OUTPUT_SUBTRACT, !block.getState().ensureTrait(BlockTraits.IS_OUTPUT_SUBTRACT)));
        SCHEDULE_UPDATE.execute(block);
        return true;
    };

    /**
     * Compare mode passes the rear signal only when it is at least the stronger side. Subtract
     * mode outputs rear minus side, floored at 0. Rear 10, side 4 gives 10 or 6; rear 3, side 5
     * gives 0 in both. A missing comparator entity is created first, so the stored output always
     * has a holder.
     */
    public static final TickBlockHandler ON_TICK = (block, random) -> {
        if (!isComparator(block)) return;

        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());

        ComparatorBlockEntity comparator;
        if (blockEntity instanceof ComparatorBlockEntity baseBlockEntity) {
            comparator = baseBlockEntity;
        } else {
            comparator = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.COMPARATOR, block);
        }

        var inputDirection = inputDirection(block);
        var maxFromRear = inputSignal(block, inputDirection);
        var maxFromSides = Math.max(signalFrom(block, inputDirection.rotateClockwise()),
                signalFrom(block, inputDirection.rotateCounterClockwise()));

        var subtract = block.getState().ensureTrait(BlockTraits.IS_OUTPUT_SUBTRACT);
        var output = subtract ? Math.max(0, maxFromRear - maxFromSides) : maxFromRear >= maxFromSides ? maxFromRear : 0;

        var lit = output > 0;
        // When neither the stored output nor the lit trait changed, the tick returns early, so the
        // block is not rewritten and neighbours are not notified.
        if (comparator.getOutputSignal() == output && block.getState().ensureTrait(BlockTraits.IS_OUTPUT_LIT) == lit) {
            return;
        }

        comparator.setOutputSignal(output);
        comparator.setDirty();

        // Traits are copied onto the powered or unpowered default, so facing and subtract mode
        // carry over while lit follows the new output.
        BlockState targetState = (lit ? BlockTypes.POWERED_COMPARATOR : BlockTypes.UNPOWERED_COMPARATOR).getDefaultState().copyTraits(block.getState())
                .withTrait(BlockTraits.IS_OUTPUT_LIT, lit);
        if (targetState != block.getState()) {
            block.set(targetState);
        }

        notifyOutput(block);
    };

    /**
     * The face argument points from this comparator toward the block asking, as signalFrom passes
     * it. Only the block opposite the input side receives the stored output.
     */
    public static final RedstoneSignalHandler GET_REDSTONE_SIGNAL = (block, face) -> {
        if (face == inputDirection(block).getOpposite()) {
            BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
            if (blockEntity instanceof ComparatorBlockEntity comparator) {
                return comparator.getOutputSignal();
            }
        }
        return 0;
    };

    public static boolean isComparator(Block block) {
        return block.getState().getType() == BlockTypes.POWERED_COMPARATOR ||
                block.getState().getType() == BlockTypes.UNPOWERED_COMPARATOR;
    }

    /**
     * A negative comparator reading means the rear block has none, and the redstone signal is used
     * instead. When that signal is below 15 and the rear block conducts redstone, the block one
     * further back is read as a comparator source. For example, a container behind a solid block
     * is still measured. An unloaded rear block gives 0.
     */
    private static int inputSignal(Block block, Direction inputDirection) {
        var rear = block.getLevel().getLoadedBlock(inputDirection.relative(block.getPosition()));
        if (rear == null) {
            return 0;
        }
        var outputSignal = rear.<ComparatorOutputHandler>requireComponent(BlockComponents.GET_COMPARATOR_OUTPUT).execute(rear);
        if (outputSignal >= 0) {
            return outputSignal;
        }

        var maxSignal = signalFrom(block, inputDirection);
        if (maxSignal >= 15) {
            return maxSignal;
        }
        var conductsRedstone = rear.<BooleanBlockStateHandler>requireComponent(BlockComponents.CONDUCTS_REDSTONE).execute(rear.getState());
        if (!conductsRedstone) {
            return maxSignal;
        }

        var rearRear = block.getLevel().getLoadedBlock(inputDirection.relative(rear.getPosition()));
        if (rearRear == null) {
            return maxSignal;
        }
        outputSignal = rearRear.<ComparatorOutputHandler>requireComponent(BlockComponents.GET_COMPARATOR_OUTPUT).execute(rearRear);
        if (outputSignal >= 0) {
            return outputSignal;
        }
        return maxSignal;
    }

    /**
     * An unloaded neighbour counts as 0, and the neighbour is asked for the signal on its face
     * pointing back at this block.
     */
    private static int signalFrom(Block block, Direction direction) {
        var side = block.getLevel().getLoadedBlock(direction.relative(block.getPosition()));
        return side == null ? 0 : side.<RedstoneSignalHandler>requireComponent(BlockComponents.GET_REDSTONE_SIGNAL).execute(side, direction.getOpposite());
    }

    /**
     * The cardinal direction trait points to the rear, so the input side is that direction and the
     * output is its opposite.
     */
    private static Direction inputDirection(Block block) {
        return block.getState()
                .ensureTrait(BlockTraits.CARDINAL_DIRECTION)
                .toDirection();
    }

    /**
     * Updates go around the comparator itself and around the block in front of it, so both the
     * comparator's neighbours and the block it powers re-evaluate.
     */
    private static void notifyOutput(Block block) {
        if (block.getLevel() instanceof CloudLevel level) {
            var direction = inputDirection(block).getOpposite();
            level.updateAroundRedstone(block.getPosition(), null);
            level.updateAroundRedstone(direction.relative(block.getPosition()), direction.getOpposite());
        }
    }
}
