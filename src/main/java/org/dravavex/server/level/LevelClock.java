package org.dravavex.server.level;

import lombok.Getter;
import lombok.Setter;

/**
 * Owns the per-level notion of game time.
 *
 * <p>{@code totalTicks} is an exact {@code long} — a float would silently lose whole-tick precision
 * once the count grows large. Fractional progress toward the next tick is carried as a
 * {@code float} {@code partialTick}, so a <em>sub-tick rate</em> can be represented: at rate
 * {@code 0.5}, two ticks are needed to advance the world one game tick.
 *
 * <p>Rates outside {@code [MIN_RATE, MAX_RATE]} are rejected; non-finite rates (NaN, Infinity) are
 * rejected unconditionally — they would otherwise slip past a bare {@code < / >} comparison and
 * corrupt every subsequent tick.
 */
public class LevelClock {

    /** Minimum sub-tick rate. */
    private static final float MIN_RATE = 1.0e-5f;
    /** Maximum superluminal rate (1000 world ticks per real tick). */
    private static final float MAX_RATE = 1000.0f;

    @Getter
    private long totalTicks;
    @Getter
    private float partialTick;
    @Getter
    private float rate = 1.0f;
    @Setter
    @Getter
    private boolean paused;

    /** Sets the absolute tick count (e.g. when loading a save). Resets fractional progress. */
    public void setTotalTicks(long totalTicks) {
        // Dropping the old fraction keeps a restored count from being shifted by progress carried
        // over from before.
        this.totalTicks = totalTicks;
        this.partialTick = 0.0f;
    }

    /** Sets the fractional tick progress. Must be a non-negative number strictly below {@code 1}. */
    public void setPartialTick(float partialTick) {
        // Finiteness is checked first because NaN fails every comparison and would otherwise pass
        // the range check.
        if (!Float.isFinite(partialTick) || partialTick < 0.0f || partialTick >= 1.0f) {
            throw new IllegalArgumentException(
                    "Partial clock tick must be in [0, 1)");
        }
        this.partialTick = partialTick;
    }

    public void setRate(float rate) {
        if (!Float.isFinite(rate) || rate < MIN_RATE || rate > MAX_RATE) {
            // Non-finite rates are rejected explicitly: a NaN or Infinity would slip past
            // a bare `< / >` comparison and then poison every subsequent tick's accumulation.
            throw new IllegalArgumentException(
                    "Clock rate must be between 0.00001 and 1000");
        }
        this.rate = rate;
    }

    /**
     * Advances one real server tick. Accumulates {@code rate} fractional progress and
     * increments {@code totalTicks} by the whole number of game ticks earned this real tick
     * (0 for sub-tick rates, 1 at 1.0, >1 for superluminal rates). No-op while paused.
     */
    public void tick() {
        // While paused, neither the count nor the fraction moves, so resuming continues exactly
        // where it stopped.
        if (this.paused) return;
        // Accumulate fractional progress against the current rate, then release whole
        // game ticks. Sub-1.0 rates carry forward `partialTick` across real ticks, so a
        // rate of 0.5 takes two real ticks to advance one game tick. Superluminal
        // rates (>1.0) release multiple ticks per real tick.
        float progress = this.partialTick + this.rate;
        // Progress is at least zero and below 1001, so whole fits an int. For example, partial
        // 0.75 at rate 2.5 gives 3.25: three ticks, with 0.25 kept.
        int whole = (int) Math.floor(progress);
        // Throws ArithmeticException instead of wrapping if the count would pass Long.MAX_VALUE.
        this.totalTicks = Math.addExact(this.totalTicks, whole);
        this.partialTick = progress - whole;
    }

    /** Snapshots this clock. */
    public LevelClock copy() {
        LevelClock copy = new LevelClock();
        // Every field is a primitive, so later changes to this clock do not reach the copy.
        copy.totalTicks = this.totalTicks;
        copy.partialTick = this.partialTick;
        copy.rate = this.rate;
        copy.paused = this.paused;
        return copy;
    }
}
