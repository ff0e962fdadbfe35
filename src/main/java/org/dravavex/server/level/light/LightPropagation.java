package org.dravavex.server.level.light;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Direction;

/**
 * Bidirectional BFS engine shared by block and sky light within one
 * {@link LightRegion} operation. The two channels differ only in their {@link LightChannel},
 * so the block pass and the sky pass run this same code.
 * <p>
 * The engine has no notion of chunks. It operates on packed absolute positions against a
 * {@link LightAccess} view of the region being propagated. Not thread-safe: one engine per operation.
 */
public class LightPropagation {

    /** {@link Direction}.values() allocates on every call; the propagation loops read it constantly. */
    private static final Direction[] DIRECTIONS = Direction.values();

    private final LightChannel channel;

    /** Positions whose stored value may exceed what their shrunken neighbourhood justifies. */
    private final LongArrayFIFOQueue decreasePositions = new LongArrayFIFOQueue();

    /** Stored value of each queued decrease position, captured before it was invalidated. */
    private final LongArrayFIFOQueue decreaseLevels = new LongArrayFIFOQueue();

    /** Positions whose light may spread into their neighbours. */
    private final LongArrayFIFOQueue increasePositions = new LongArrayFIFOQueue();

    public LightPropagation(LightChannel channel) {
        this.channel = channel;
    }

    /**
     * Resets {@code pos} to the value of its own rule, relaxes its neighbours and queues the
     * resulting changes for propagation.
     */
    public void invalidate(LightAccess access, long pos) {
        int x = LightPositions.x(pos);
        int y = LightPositions.y(pos);
        int z = LightPositions.z(pos);

        // The value stored before this call; it travels with the decrease so neighbours that took
        // light from it can be traced.
        int old = access.light(x, y, z);
        BlockState primary = access.primary(x, y, z);
        BlockState secondary = access.secondary(x, y, z);
        int own = this.channel.ownValue(access.states(), primary, secondary, y, access.maxHeight());

        if (own != old) {
            access.setLight(x, y, z, own);
        }

        // Any change, upward as well as downward, is queued as a decrease carrying the prior
        // value, so neighbours fed by that value are re-checked.
        if (old != own) {
            this.decreasePositions.enqueue(pos);
            this.decreaseLevels.enqueue(old);
        }

        // Every loaded, in-height neighbour is recomputed; a neighbour that drops is queued for a decrease.
        int minHeight = access.minHeight();
        int maxHeight = access.maxHeight();
        for (Direction direction : DIRECTIONS) {
            int nx = x + direction.getStepX();
            int ny = y + direction.getStepY();
            int nz = z + direction.getStepZ();
            // Neighbours outside the height range, or in a column that is not loaded, are left
            // untouched.
            if (ny < minHeight || ny >= maxHeight || !access.isLoaded(nx, nz)) {
                continue;
            }
            int current = access.light(nx, ny, nz);
            int relaxed = this.channel.recompute(access, nx, ny, nz);
            // Only a drop is written here; a neighbour whose recomputed value would rise is left
            // to the increase pass.
            if (relaxed < current) {
                access.setLight(nx, ny, nz, relaxed);
                this.decreasePositions.enqueue(LightPositions.pack(nx, ny, nz));
                this.decreaseLevels.enqueue(current);
            }
            // Always offered, so any light it still holds can spread back into this position.
            this.increasePositions.enqueue(LightPositions.pack(nx, ny, nz));
        }

        // A lit position is offered for spreading even when its level did not change.
        if (own > 0) {
            // The position itself is not range-checked here; increase checks it when dequeued.
            this.increasePositions.enqueue(pos);
        }
    }

    /**
     * Queues {@code pos} to spread its current light into its neighbours. The caller is
     * responsible for having written the value.
     */
    public void source(long pos) {
        this.increasePositions.enqueue(pos);
    }

    /**
     * Dequeues up to {@code budget[0]} steps, deducting what it spent. Returns {@code true} once
     * the propagation has drained.
     * <p>
     * Increase entries are drained only after every pending decrease.
     */
    public boolean run(LightAccess access, int[] budget) {
        int steps = 0;
        // Each dequeue from either queue costs one step, even when it changes nothing. The loop
        // ends when the budget is spent or both queues are empty.
        while (steps < budget[0] && (!this.decreasePositions.isEmpty() || !this.increasePositions.isEmpty())) {
            // The two decrease queues are always filled pairwise, so one dequeue from each keeps
            // position and level aligned.
            if (!this.decreasePositions.isEmpty()) {
                long position = this.decreasePositions.dequeueLong();
                int oldLevel = (int) this.decreaseLevels.dequeueLong();
                decrease(access, position, oldLevel);
            } else {
                increase(access, this.increasePositions.dequeueLong());
            }
            steps++;
        }
        // The budget is an in-out parameter: what is left passes to the next channel run in the
        // same slice. A budget of zero or less does no work and only reports whether the queues
        // were already empty.
        budget[0] -= steps;
        return this.decreasePositions.isEmpty() && this.increasePositions.isEmpty();
    }

    /**
     * {@code position} has lost light it previously held at {@code oldLevel}. Each lit neighbour
     * that could have received its light from it is reset to its own rule and queued for a
     * decrease if that lowered it; every other lit neighbour is queued to spread its light back.
     */
    private void decrease(LightAccess access, long position, int oldLevel) {
        int x = LightPositions.x(position);
        int y = LightPositions.y(position);
        int z = LightPositions.z(position);
        BlockState fromPrimary = access.primary(x, y, z);
        BlockState fromSecondary = access.secondary(x, y, z);
        LightStateCache states = access.states();

        int minHeight = access.minHeight();
        int maxHeight = access.maxHeight();
        for (Direction direction : DIRECTIONS) {
            int nx = x + direction.getStepX();
            int ny = y + direction.getStepY();
            int nz = z + direction.getStepZ();
            if (ny < minHeight || ny >= maxHeight || !access.isLoaded(nx, nz)) {
                continue;
            }
            int current = access.light(nx, ny, nz);
            // A dark neighbour has nothing to lose or to give back.
            if (current <= 0) {
                continue;
            }
            BlockState toPrimary = access.primary(nx, ny, nz);
            BlockState toSecondary = access.secondary(nx, ny, nz);
            // A neighbour counts as possibly fed by this position when its value is no higher than
            // the old level and no higher than what that level would have delivered to it.
            if (current <= oldLevel && current <= this.channel.arrive(states, fromPrimary, fromSecondary, toPrimary, toSecondary, direction, oldLevel)) {
                // Its light may have come from this position, so it falls back to its own rule.
                int own = this.channel.ownValue(states, toPrimary, toSecondary, ny, maxHeight);
                if (own != current) {
                    access.setLight(nx, ny, nz, own);
                    this.decreasePositions.enqueue(LightPositions.pack(nx, ny, nz));
                    this.decreaseLevels.enqueue(current);
                }
                if (own > 0) {
                    this.increasePositions.enqueue(LightPositions.pack(nx, ny, nz));
                }
            } else {
                // Lit independently of this position: let it spread back into the darkened area.
                this.increasePositions.enqueue(LightPositions.pack(nx, ny, nz));
            }
        }
    }

    /**
     * Spreads the light held at {@code position} into every neighbour it would raise, queueing
     * each raised neighbour in turn.
     */
    private void increase(LightAccess access, long position) {
        int x = LightPositions.x(position);
        int y = LightPositions.y(position);
        int z = LightPositions.z(position);
        // Entries from source and invalidate are not range-checked when queued, so the position is
        // checked here.
        if (y < access.minHeight() || y >= access.maxHeight() || !access.isLoaded(x, z)) {
            return;
        }
        int level = access.light(x, y, z);
        // A decrease may have lowered this value since it was queued; an unlit position has
        // nothing to spread.
        if (level <= 0) {
            return;
        }

        BlockState fromPrimary = access.primary(x, y, z);
        BlockState fromSecondary = access.secondary(x, y, z);
        LightStateCache states = access.states();

        int minHeight = access.minHeight();
        int maxHeight = access.maxHeight();
        for (Direction direction : DIRECTIONS) {
            int nx = x + direction.getStepX();
            int ny = y + direction.getStepY();
            int nz = z + direction.getStepZ();
            if (ny < minHeight || ny >= maxHeight || !access.isLoaded(nx, nz)) {
                continue;
            }
            int current = access.light(nx, ny, nz);
            // A neighbour already at or above this level is never raised from here.
            if (current >= level) {
                continue;
            }
            // Only a strict improvement is written and queued, which bounds the fan-out.
            int arrival = this.channel.arrive(states, fromPrimary, fromSecondary, access.primary(nx, ny, nz), access.secondary(nx, ny, nz), direction, level);
            if (arrival > current) {
                access.setLight(nx, ny, nz, arrival);
                this.increasePositions.enqueue(LightPositions.pack(nx, ny, nz));
            }
        }
    }
}
