/*
 * Holds the per-channel rules the light solver uses: how much light crosses from a cell into a
 * neighbour, what a cell produces by itself, and the resulting correct value of a cell. Both block
 * layers of every cell take part through the entries of a LightStateCache. recompute combines
 * ownValue with the strongest arrival from the six neighbours and clamps the result to 0-15.
 */
package org.dravavex.server.level.light;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.util.Direction;

/**
 * The solver rules of one light channel.
 */
public enum LightChannel {

    /**
     * The block-emitted light level, ignoring ambient daylight.
     */
    BLOCK,

    /**
     * The ambient daylight level.
     */
    SKY;

    /**
     * Cached once, since every values() call returns a fresh array.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * The light level delivered to the neighbour in {@code direction} when light of {@code sourceLevel} leaves the given cell.
     */
    public int arrive(LightAccess access, int x, int y, int z, Direction direction, int sourceLevel) {
        return this.arrive(access.states(),
                access.primary(x, y, z),
                access.secondary(x, y, z),
                access.primary(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ()),
                access.secondary(x + direction.getStepX(), y + direction.getStepY(), z + direction.getStepZ()),
                direction,
                sourceLevel);
    }

    /**
     * The light level delivered to the target cell when light of {@code sourceLevel} reaches it from the source cell.
     */
    public int arrive(LightStateCache states,
                      BlockState fromPrimary, BlockState fromSecondary,
                      BlockState toPrimary, BlockState toSecondary,
                      Direction direction, int sourceLevel) {
        LightStateCache.Entry fromPrimaryEntry = states.entryFor(fromPrimary);
        LightStateCache.Entry fromSecondaryEntry = states.entryFor(fromSecondary);
        LightStateCache.Entry toPrimaryEntry = states.entryFor(toPrimary);
        LightStateCache.Entry toSecondaryEntry = states.entryFor(toSecondary);

        if (states.occludes(fromPrimaryEntry, fromSecondaryEntry, toPrimaryEntry, toSecondaryEntry, direction)) {
            return 0;
        }

        // The target's opacity, not the source's, decides the cost. An opacity of 15 or more stops
        // the light entirely.
        int opacity = states.opacity(toPrimaryEntry, toSecondaryEntry);
        if (opacity >= 15) {
            return 0;
        }
        // On the block channel, a target that emits 15 takes no block-light arrival.
        if (this == BLOCK && states.emission(toPrimaryEntry, toSecondaryEntry) >= 15) {
            return 0;
        }

        // Sky light at full strength moving straight down loses only the target's opacity. It
        // therefore stays at 15 through transparent cells all the way down.
        if (this == SKY && direction == Direction.DOWN && sourceLevel == 15) {
            return 15 - opacity;
        }

        // Every other step costs at least 1. Source 10 into opacity 0 gives 9, source 10 into
        // opacity 3 gives 7, and source 1 gives 0.
        return Math.max(0, sourceLevel - Math.max(1, opacity));
    }

    /**
     * The own raw value a cell contributes, excluding neighbour arrivals.
     */
    public int ownValue(LightStateCache states, BlockState primary, BlockState secondary, int y, int maxHeight) {
        if (this == BLOCK) {
            return states.emission(primary, secondary);
        }
        // Only the topmost layer gets sky light of its own, and only when air above does not
        // occlude it. Opacity 2 there yields 13.
        if (y == maxHeight - 1 && !states.occludes(BlockStates.AIR, BlockStates.AIR, primary, secondary, Direction.DOWN)) {
            return Math.max(0, 15 - states.opacity(primary, secondary));
        }
        return 0;
    }

    /**
     * The correct raw value of the block at the given location.
     */
    public int recompute(LightAccess access, int x, int y, int z) {
        LightStateCache states = access.states();
        BlockState primary = access.primary(x, y, z);
        BlockState secondary = access.secondary(x, y, z);

        int value = Math.max(this.ownValue(states, primary, secondary, y, access.maxHeight()),
                this.maxArrival(access, states, primary, secondary, x, y, z));
        return Math.clamp(value, 0, 15);
    }

    private int maxArrival(LightAccess access, LightStateCache states, BlockState primary, BlockState secondary, int x, int y, int z) {
        int best = 0;
        int minHeight = access.minHeight();
        int maxHeight = access.maxHeight();

        // The top layer also counts an arrival from imagined full-strength air above, which
        // matches the rule in ownValue.
        if (this == SKY && y == maxHeight - 1) {
            best = this.arrive(states, BlockStates.AIR, BlockStates.AIR, primary, secondary, Direction.DOWN, 15);
        }

        for (Direction direction : DIRECTIONS) {
            int nx = x + direction.getStepX();
            int ny = y + direction.getStepY();
            int nz = z + direction.getStepZ();
            if (ny < minHeight || ny >= maxHeight || !access.isLoaded(nx, nz)) {
                continue;
            }

            int arrival = this.arrive(states,
                    access.primary(nx, ny, nz),
                    access.secondary(nx, ny, nz),
                    primary,
                    secondary,
                    direction.getOpposite(),
                    access.light(nx, ny, nz));
            if (arrival > best) {
                best = arrival;
            }
        }

        return best;
    }
}
