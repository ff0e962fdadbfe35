// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.tick;

/**
 * Tells the profiler when each server tick starts.
 */
public interface TickHook {

    void start();

    void close();

    int getCurrentTick();

    void addCallback(Callback callback);

    void removeCallback(Callback callback);

    @FunctionalInterface
    interface Callback {
        void onTick(int currentTick);
    }
}
