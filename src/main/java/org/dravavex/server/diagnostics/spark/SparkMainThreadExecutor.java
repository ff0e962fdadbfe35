/*
 * Runs tasks on one owner thread. A call to execute on the owner runs the task at once, and calls
 * from other threads queue it until the owner calls drain(). A lock guards the closed flag, and
 * the queue itself is concurrent. close() must be called on the owner: it stops new work and then
 * runs what was queued. shutdownNow() may come from any thread and drops the queue.
 */
package org.dravavex.server.diagnostics.spark;

import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.jspecify.annotations.NonNull;

/**
 * Single-owner scheduler used by Spark's synchronous collection work.
 */
public class SparkMainThreadExecutor implements Executor, AutoCloseable {
    private final Thread owner;
    private final Object lock = new Object();
    private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private boolean closed;

    public SparkMainThreadExecutor(Thread owner) {
        this.owner = Objects.requireNonNull(owner, "owner");
    }

    @Override
    public void execute(@NonNull Runnable task) {
        Objects.requireNonNull(task, "task");
        // Checking closed and enqueuing under the same lock that shutdownNow holds while clearing
        // means no task can be queued after the clear.
        synchronized (this.lock) {
            if (this.closed) {
                throw new RejectedExecutionException("Spark is stopping");
            }
            if (Thread.currentThread() != this.owner) {
                this.pending.add(task);
                return;
            }
        }
        // The inline run happens outside the lock, so a long task does not block other threads
        // from queueing.
        task.run();
    }

    /** Drains tasks only from the server thread. */
    public void drain() {
        requireOwner();
        Runnable task;
        // Polling until empty also runs tasks that were queued while the drain was in progress,
        // including ones added by tasks it ran.
        while ((task = this.pending.poll()) != null) {
            task.run();
        }
    }

    /** Rejects future work and runs already accepted tasks on the server thread. */
    @Override
    public void close() {
        requireOwner();
        synchronized (this.lock) {
            this.closed = true;
        }
        // Tasks accepted before closed was set still run here, while later execute calls are
        // rejected.
        drain();
    }

    /** Rejects future work and discards pending tasks. */
    public void shutdownNow() {
        synchronized (this.lock) {
            this.closed = true;
            this.pending.clear();
        }
    }

    private void requireOwner() {
        if (Thread.currentThread() != this.owner) {
            throw new IllegalStateException("Spark synchronous tasks must be drained on the server thread");
        }
    }
}
