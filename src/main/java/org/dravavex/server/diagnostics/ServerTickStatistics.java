/*
 * Tracks server tick rate and tick duration over sliding windows, using a deque of completed-tick
 * samples kept for at most fifteen minutes. start must run once before recordTick, which stamps
 * each tick duration with the clock and drops samples older than the history. snapshot walks the
 * remaining samples to compute ticks per second over one, five and fifteen minutes and millisecond
 * tick times over five, ten and sixty seconds. Every public method synchronizes on the instance,
 * and the clock must not go backwards.
 */
package org.dravavex.server.diagnostics;

import java.util.ArrayDeque;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

public class ServerTickStatistics {

    private static final long SECOND = TimeUnit.SECONDS.toNanos(1);
    private static final long HISTORY = 15L * 60 * SECOND;

    private final LongSupplier clock;
    private final ArrayDeque<Sample> samples = new ArrayDeque<>();

    private boolean started;
    private long startedAt;
    /**
     * Latest clock reading, used by time to detect a clock that runs backwards.
     */
    private long lastTime;

    public ServerTickStatistics() {
        this(System::nanoTime);
    }

    /**
     * Injecting the clock lets callers supply a controlled nanosecond source; it must be
     * monotonic.
     */
    public ServerTickStatistics(LongSupplier clock) {
        this.clock = Objects.requireNonNull(clock, "clock");
    }

    public synchronized void start() {
        if (this.started) {
            throw new IllegalStateException("Tick statistics have already started");
        }
        this.startedAt = this.clock.getAsLong();
        this.lastTime = this.startedAt;
        this.started = true;
    }

    public synchronized void recordTick(long durationNanos) {
        if (!this.started) {
            throw new IllegalStateException("Tick statistics have not started");
        }
        if (durationNanos < 0L) {
            throw new IllegalArgumentException("Tick duration must not be negative");
        }
        // The sample is stamped with the time it is recorded, not the time the tick began.
        long now = this.time();
        this.prune(now);
        this.samples.addLast(new Sample(now, durationNanos));
    }

    public synchronized Snapshot snapshot() {
        // Before start, the snapshot reports the ceiling of 20 TPS and empty durations.
        if (!this.started) {
            return new Snapshot(
                    20, 20, 20,
                    Durations.EMPTY, Durations.EMPTY, Durations.EMPTY);
        }

        long now = this.time();
        this.prune(now);

        long oneMinuteCount = 0;
        long fiveMinuteCount = 0;
        DurationAccumulator fiveSeconds = new DurationAccumulator();
        DurationAccumulator tenSeconds = new DurationAccumulator();
        DurationAccumulator oneMinute = new DurationAccumulator();

        for (Sample sample : this.samples) {
            long age = now - sample.completedAt();
            if (age < 300 * SECOND) {
                fiveMinuteCount++;
            }
            if (age < 60 * SECOND) {
                oneMinuteCount++;
                oneMinute.add(sample.durationNanos());
            }
            if (age < 10 * SECOND) {
                tenSeconds.add(sample.durationNanos());
            }
            if (age < 5 * SECOND) {
                fiveSeconds.add(sample.durationNanos());
            }
        }

        long uptime = now - this.startedAt;
        return new Snapshot(
                tps(oneMinuteCount, uptime, 60 * SECOND),
                tps(fiveMinuteCount, uptime, 300 * SECOND),
                tps(this.samples.size(), uptime, HISTORY),
                fiveSeconds.snapshot(),
                tenSeconds.snapshot(),
                oneMinute.snapshot());
    }

    private long time() {
        long now = this.clock.getAsLong();
        // Comparing the difference rather than the raw values keeps the check correct across long
        // overflow, as System.nanoTime requires.
        if (now - this.lastTime < 0L) {
            throw new IllegalStateException("Tick statistics require a monotonic clock");
        }
        this.lastTime = now;
        return now;
    }

    private void prune(long now) {
        // Samples are appended in time order, so stale ones sit only at the head and pruning stops
        // at the first fresh one.
        while (!this.samples.isEmpty() && now - this.samples.getFirst().completedAt() >= HISTORY) {
            this.samples.removeFirst();
        }
    }

    private static double tps(long count, long uptime, long window) {
        // Rates divide by uptime until a full window has elapsed; for example 600 ticks after 30 s
        // of uptime in the one-minute window gives 600 / 30 = 20, capped at 20.
        long elapsed = Math.min(uptime, window);
        return elapsed == 0 ? 20.0D : Math.min(20.0D, (double) count * (double) SECOND / (double) elapsed);
    }

    private record Sample(long completedAt, long durationNanos) {}

    private static class DurationAccumulator {

        private long count;
        private double total;
        /**
         * Starts at Long.MAX_VALUE so the first duration becomes the minimum; maximum can start at
         * zero because durations are rejected when negative.
         */
        private long minimum = Long.MAX_VALUE;
        private long maximum;

        private void add(long duration) {
            this.count++;
            this.total += duration;
            this.minimum = Math.min(this.minimum, duration);
            this.maximum = Math.max(this.maximum, duration);
        }

        private Durations snapshot() {
            return this.count == 0 ? Durations.EMPTY :
                    new Durations(this.total / this.count / 1.0e6D, this.minimum / 1.0e6D,
                            this.maximum / 1.0e6D);
        }
    }

    public record Snapshot(
            double oneMinuteTps,
            double fiveMinuteTps,
            double fifteenMinuteTps,
            Durations fiveSecondMspt,
            Durations tenSecondMspt,
            Durations oneMinuteMspt) {}

    public record Durations(double average, double minimum, double maximum) {

        private static final Durations EMPTY = new Durations(0.0D, 0.0D, 0.0D);
    }
}
