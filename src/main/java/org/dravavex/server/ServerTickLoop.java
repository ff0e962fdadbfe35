/*
 * Drives the server's fixed-rate ticks on the calling thread, waiting until each deadline and then
 * invoking the tick callback. Deadlines advance by exactly 50 ms, so timing errors do not
 * accumulate, and when the loop falls far behind it skips ahead instead of replaying every missed
 * tick. Other threads can cut a wait short with wakeUp and watch progress through
 * unresponsiveNanos, which reads a heartbeat the loop updates around each tick.
 */
package org.dravavex.server;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.LongConsumer;
import java.util.function.LongSupplier;

/**
 * Drift-corrected global tick owner.
 */
public class ServerTickLoop {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    private static final int MAX_CATCHUP_TICKS = 5;

    private final LongSupplier clock;
    private final LongConsumer waitStrategy;
    private volatile Thread owner;
    private volatile boolean started;
    private volatile long heartbeatNanos;

    public ServerTickLoop() {
        this(System::nanoTime, nanos -> LockSupport.parkNanos("waiting for server tick", nanos));
    }

    public ServerTickLoop(LongSupplier clock, LongConsumer waitStrategy) {
        this.clock = Objects.requireNonNull(clock, "clock");
        this.waitStrategy = Objects.requireNonNull(waitStrategy, "waitStrategy");
    }

    /**
     * Runs until {@code running} turns false, calling {@code tick} with the next tick's deadline in nanoseconds.
     */
    public void run(BooleanSupplier running, LongConsumer tick) throws InterruptedException {
        Objects.requireNonNull(running, "running");
        Objects.requireNonNull(tick, "tick");
        // The owner is claimed under the lock, so the loop runs at most once per instance; a
        // second call throws even after the first has returned.
        synchronized (this) {
            if (owner != null) {
                throw new IllegalStateException("The server tick loop cannot be restarted");
            }
            owner = Thread.currentThread();
        }

        long deadline = clock.getAsLong();
        heartbeatNanos = deadline;
        started = true;
        while (running.getAsBoolean()) {
            long remaining;
            // Parking may return early, from wakeUp, an interrupt or spuriously, so the remaining
            // time is recomputed on each pass.
            while ((remaining = deadline - clock.getAsLong()) > 0 && running.getAsBoolean()) {
                checkInterrupted();
                waitStrategy.accept(remaining);
            }
            checkInterrupted();
            if (!running.getAsBoolean()) {
                break;
            }

            long now = clock.getAsLong();
            long overdue = (now - deadline) / TICK_NANOS;
            // With deadline 0 and now 400 ms, overdue is 8, so the deadline jumps to 200 ms and,
            // if ticks are quick, five ticks (200 through 400 ms) then run back to back.
            if (overdue >= MAX_CATCHUP_TICKS) {
                deadline += (overdue - MAX_CATCHUP_TICKS + 1) * TICK_NANOS;
            }
            long nextDeadline = deadline + TICK_NANOS;
            heartbeatNanos = now;
            tick.accept(nextDeadline);
            heartbeatNanos = clock.getAsLong();
            deadline = nextDeadline;
        }
    }

    public void wakeUp() {
        Thread thread = owner;
        if (thread != null) {
            LockSupport.unpark(thread);
        }
    }

    /**
     * Measures time since the last heartbeat, which is set just before and after each tick, so the
     * result also grows through the idle wait between ticks.
     */
    public long unresponsiveNanos() {
        if (!started) {
            return 0;
        }
        long heartbeat = heartbeatNanos;
        return clock.getAsLong() - heartbeat;
    }

    private static void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException("Server tick loop interrupted");
        }
    }
}
