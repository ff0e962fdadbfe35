/*
 * Supplies Spark's tick hook and tick reporter from the owner thread. The server thread calls
 * tickStart and tickEnd around each tick, and they pass the tick number and duration to the
 * registered callbacks. Nothing is delivered before start() or after close(). Copy-on-write sets
 * let other threads add or remove callbacks while delivery iterates over a snapshot.
 */
package org.dravavex.server.diagnostics.spark;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import me.lucko.spark.common.tick.TickHook;
import me.lucko.spark.common.tick.TickReporter;

/**
 * Publishes tick callbacks on the same thread that advances the server.
 */
public class SparkTickMonitor implements TickHook, TickReporter {
    private final Thread owner;
    private final Set<TickHook.Callback> tickCallbacks = new CopyOnWriteArraySet<>();
    private final Set<TickReporter.Callback> durationCallbacks = new CopyOnWriteArraySet<>();
    /**
     * nextTick is only touched on the owner thread, while currentTick is volatile for readers on
     * other threads.
     */
    private int nextTick;
    private volatile boolean open;
    private volatile int currentTick;

    public SparkTickMonitor(Thread owner) {
        this.owner = Objects.requireNonNull(owner, "owner");
    }

    public void start() {
        this.open = true;
    }

    /** Must be called at the beginning of each server-thread tick. */
    public void tickStart() {
        requireOwner();
        if (!this.open) {
            return;
        }
        // Callbacks receive the number before it is advanced, so the first tick reports 0 and
        // getCurrentTick then returns 1, the count of ticks started.
        int tick = this.nextTick;
        for (TickHook.Callback callback : this.tickCallbacks) {
            callback.onTick(tick);
        }
        this.nextTick = tick + 1;
        this.currentTick = this.nextTick;
    }

    /**
     * Must be called at the end of each server-thread tick.
     *
     * @param durationMillis elapsed tick time in milliseconds
     */
    public void tickEnd(double durationMillis) {
        requireOwner();
        if (!this.open) {
            return;
        }
        // Duration delivery does not check whether tickStart ran for this tick.
        for (TickReporter.Callback callback : this.durationCallbacks) {
            callback.onTick(durationMillis);
        }
    }

    @Override
    public int getCurrentTick() {
        return this.currentTick;
    }

    @Override
    public void addCallback(TickHook.Callback callback) {
        this.tickCallbacks.add(callback);
    }

    @Override
    public void addCallback(TickReporter.Callback callback) {
        this.durationCallbacks.add(callback);
    }

    @Override
    public void removeCallback(TickHook.Callback callback) {
        this.tickCallbacks.remove(callback);
    }

    @Override
    public void removeCallback(TickReporter.Callback callback) {
        this.durationCallbacks.remove(callback);
    }

    /** Stops delivery and drops all registered callbacks. */
    public void close() {
        // open is cleared first, so a tick that starts during the clearing is skipped instead of
        // iterating a partly cleared set.
        this.open = false;
        this.tickCallbacks.clear();
        this.durationCallbacks.clear();
    }

    private void requireOwner() {
        if (Thread.currentThread() != this.owner) {
            throw new IllegalStateException("Spark tick delivery must run on the server thread");
        }
    }
}
