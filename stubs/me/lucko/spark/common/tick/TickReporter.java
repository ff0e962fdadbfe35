// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.tick;

/**
 * Tells the profiler how long each server tick took.
 */
public interface TickReporter {

    void start();

    void close();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    @FunctionalInterface
    interface Callback {
        void onTick(double durationMillis);
    }
}
