// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.platform.world;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts occurrences per key.
 */
public interface CountMap<T> {

    void increment(T key);

    /** Counts into the given map. */
    final class Simple<T> implements CountMap<T> {
        private final Map<T, AtomicInteger> counts;

        public Simple(Map<T, AtomicInteger> counts) {
            this.counts = counts;
        }

        @Override
        public void increment(T key) {
            this.counts.computeIfAbsent(key, unused -> new AtomicInteger()).incrementAndGet();
        }
    }
}
