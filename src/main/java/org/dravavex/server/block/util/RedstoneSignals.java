package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.util.Direction;

/**
 * Resolves the redstone signal available to blocks from their adjacent source blocks.
 */
@UtilityClass
public class RedstoneSignals {

    /**
     * Returns whether any side block supplies a non-zero redstone signal.
     *
     * @param receiver receiving block
     * @return true when the block is powered
     */
    public static boolean hasNeighborSignal(Block receiver) {
        return getNeighborSignal(receiver, false) > 0;
    }

    /**
     * Returns the strongest signal supplied by the six adjacent blocks.
     *
     * @param receiver receiving block
     * @return maximum signal in the range 0 to 15
     */
    public static int getNeighborSignal(Block receiver) {
        return getNeighborSignal(receiver, false);
    }

    /**
     * Returns the strongest signal supplied by adjacent non-wire blocks.
     *
     * @param receiver receiving block
     * @return maximum external signal in the range 0 to 15
     */
    public static int getExternalSignal(Block receiver) {
        return getNeighborSignal(receiver, true);
    }

    /**
     * Takes each neighbour's own signal toward the receiver and, when that neighbour conducts, the
     * direct signal of every block around it. Unloaded blocks add nothing. Returns early at 15,
     * the ceiling.
     */
    private static int getNeighborSignal(Block receiver, boolean excludeWire) {
        int strongest = 0;
        for (Direction direction : Direction.values()) {
            Block neighbor = receiver.getLevel().getLoadedBlock(direction.relative(receiver.getPosition()));
            if (neighbor == null) {
                continue;
            }

            // With excludeWire, a wire neighbour adds no signal of its own, but it is still
            // checked for conduction below.
            if (!excludeWire || neighbor.getState().getType() != BlockTypes.REDSTONE_WIRE) {
                strongest = Math.max(strongest, neighbor.requireComponent(BlockComponents.GET_REDSTONE_SIGNAL)
                        .execute(neighbor, direction.getOpposite()));
            }

            if (neighbor.requireComponent(BlockComponents.CONDUCTS_REDSTONE).execute(neighbor.getState())) {
                // All six directions are scanned, so the receiver itself is one of the sources
                // around the conducting neighbour.
                for (Direction sourceDirection : Direction.values()) {
                    Block source = neighbor.getLevel().getLoadedBlock(sourceDirection.relative(neighbor.getPosition()));
                    if (source == null || (excludeWire && source.getState().getType() == BlockTypes.REDSTONE_WIRE)) {
                        continue;
                    }

                    strongest = Math.max(strongest, source.requireComponent(BlockComponents.GET_DIRECT_REDSTONE_SIGNAL)
                            .execute(source, sourceDirection.getOpposite()));
                }
            }
            // Nothing can exceed 15, so the remaining neighbours need not be read.
            if (strongest >= 15) {
                return 15;
            }
        }
        return strongest;
    }
}
