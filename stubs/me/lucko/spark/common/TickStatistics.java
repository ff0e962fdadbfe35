// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common;

/**
 * Counts ticks and collects tick durations in one-second buckets, over the last 15 minutes.
 */
final class TickStatistics {
    private static final long SECOND = 1_000_000_000L;
    private static final int BUCKETS = 15 * 60 + 1;

    private final int[] ticks = new int[BUCKETS];
    private final int[] durations = new int[BUCKETS];
    private final double[] durationSums = new double[BUCKETS];
    private final double[] durationMaxes = new double[BUCKETS];
    /** When the first callback arrived, or -1 before that. */
    private long origin = -1;
    /** The newest second whose bucket is in use. */
    private long latest;

    synchronized void tick() {
        this.ticks[advance()]++;
    }

    synchronized void duration(double millis) {
        int bucket = advance();
        this.durationMaxes[bucket] = Math.max(this.durationMaxes[bucket], millis);
        this.durations[bucket]++;
        this.durationSums[bucket] += millis;
    }

    /**
     * Ticks per second over the last complete seconds of the window, or over all complete seconds
     * so far when fewer have passed; NaN before the first complete second.
     */
    synchronized double ticksPerSecond(int windowSeconds) {
        long now = now();
        long from = Math.max(0, now - windowSeconds);
        if (now <= from) {
            return Double.NaN;
        }
        long total = 0;
        for (long second = from; second < now; second++) {
            if (held(second)) {
                total += this.ticks[(int) (second % BUCKETS)];
            }
        }
        return (double) total / (now - from);
    }

    /** Mean and max duration reported in the window, including the current second; null if none. */
    synchronized double[] durations(int windowSeconds) {
        long now = now();
        int count = 0;
        double sum = 0;
        double max = 0;
        for (long second = Math.max(0, now - windowSeconds + 1); second <= now; second++) {
            int bucket = (int) (second % BUCKETS);
            if (held(second) && this.durations[bucket] > 0) {
                max = Math.max(max, this.durationMaxes[bucket]);
                count += this.durations[bucket];
                sum += this.durationSums[bucket];
            }
        }
        return count == 0 ? null : new double[] {sum / count, max};
    }

    private boolean held(long second) {
        return this.origin >= 0 && second <= this.latest && second > this.latest - BUCKETS;
    }

    private long now() {
        return this.origin < 0 ? 0 : (System.nanoTime() - this.origin) / SECOND;
    }

    /** Moves to the current second, clearing the buckets of the seconds passed; returns its bucket. */
    private int advance() {
        if (this.origin < 0) {
            this.origin = System.nanoTime();
            this.latest = 0;
        }
        long second = now();
        for (long passed = Math.max(this.latest + 1, second - BUCKETS + 1); passed <= second; passed++) {
            int bucket = (int) (passed % BUCKETS);
            this.ticks[bucket] = 0;
            this.durations[bucket] = 0;
            this.durationSums[bucket] = 0;
            this.durationMaxes[bucket] = 0;
        }
        this.latest = Math.max(this.latest, second);
        return (int) (second % BUCKETS);
    }
}
