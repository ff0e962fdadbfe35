/*
 * Queues light work for one level and drives it one budgeted step at a time. Public calls add a
 * Job under the lock and call schedule. schedule claims the single scheduled flag and passes a
 * slice to the submit function. Each runSlice expands the head job into LightRegion operations on
 * first use and advances the first one. Its finally block releases the flag and schedules the next
 * slice, delayed by the retry executor when the step reported BUSY. A CancellationException fails
 * only the current job; a submit failure or any other error closes the scheduler and fails every
 * queued job.
 */
package org.dravavex.server.level.light;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongCollection;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.server.level.chunk.CloudChunk;

/**
 * Asynchronous light scheduler for one level.
 *
 * <p>Chunk loads, chunk unloads and block changes are queued as jobs, each made of {@link LightRegion}
 * operations. Every slice advances one operation by one budgeted step through the supplied submit
 * function, and the next slice is only scheduled after the current one has finished. Queued jobs
 * execute strictly in order.</p>
 */
public class LightScheduler implements AutoCloseable {

    /**
     * Default step budget per slice, passed to LightRegion by the short constructor.
     */
    public static final int SLICE_STEPS = 4096;

    /**
     * Guards queue, scheduled, running, closed and failure; initialized is cleared under it but
     * otherwise read and written by the slice that is running.
     */
    private final Object lock = new Object();
    private final LightLevelView level;
    private final LightRegion region;
    private final Function<Runnable, CompletableFuture<Void>> submit;
    /**
     * Re-dispatches after a 1 ms delay when the last step reported BUSY, rather than submitting
     * the next slice at once.
     */
    private final Executor retry = CompletableFuture.delayedExecutor(1, TimeUnit.MILLISECONDS);
    private final Deque<Job> queue = new ArrayDeque<>();
    /**
     * Maps a chunk key to the chunk instance whose light was initialized; lookups compare
     * instances, so a chunk reloaded as a new object at the same key is initialized again.
     */
    private final Long2ObjectMap<CloudChunk> initialized = new Long2ObjectOpenHashMap<>();
    /**
     * True from the moment a slice is claimed until its finally block, so at most one slice is
     * dispatched at a time.
     */
    private boolean scheduled;
    /**
     * True while runSlice is between taking the head job and its finally; while set, stop leaves
     * resetting scheduled and initialized to that finally.
     */
    private boolean running;
    private boolean closed;
    /**
     * Set only when stop is called with failed true; close leaves it null.
     */
    private @Nullable Throwable failure;

    public LightScheduler(LightLevelView level, Function<Runnable, CompletableFuture<Void>> submit) {
        this(level, submit, SLICE_STEPS, null);
    }

    /**
     * The region looks chunks up by packed key, which is split back into chunk x and z for the
     * level lookup.
     */
    public LightScheduler(LightLevelView level, Function<Runnable, CompletableFuture<Void>> submit, int sliceSteps, LightRegion.@Nullable HoldRecorder recorder) {
        this.level = Objects.requireNonNull(level, "level");
        this.submit = Objects.requireNonNull(submit, "submit");
        this.region = new LightRegion(level.registry(), level.minHeight(), level.maxHeight(), level.hasSkyLight(),
                key -> level.getChunkForLighting(CloudChunk.fromKeyX(key), CloudChunk.fromKeyZ(key)), sliceSteps, recorder);
    }

    public CompletableFuture<Void> chunkLoaded(int chunkX, int chunkZ) {
        return enqueue(Kind.LOAD, chunkX, chunkZ, LongSet.of());
    }

    public void chunkUnloaded(int chunkX, int chunkZ) {
        // The job's completion is not returned to the caller.
        enqueue(Kind.UNLOAD, chunkX, chunkZ, LongSet.of());
    }

    public CompletableFuture<Void> blocksChanged(LongCollection positions) {
        // Chunk coordinates are unused for block jobs; positions are grouped by chunk when the job
        // is prepared.
        return enqueue(Kind.BLOCKS, 0, 0, positions);
    }

    public boolean isIdle() {
        synchronized (this.lock) {
            // Idle means no slice is claimed and nothing is queued.
            return !this.scheduled && this.queue.isEmpty();
        }
    }

    /**
     * Rethrows a failure recorded by the scheduler, if any.
     */
    public void checkFailure() {
        synchronized (this.lock) {
            if (this.failure != null) {
                throw new CompletionException("Level lighting failed", this.failure);
            }
        }
    }

    @Override
    public void close() {
        // Stops without recording a failure, so checkFailure stays silent and queued jobs fail
        // with a CancellationException.
        this.stop(new CancellationException("Level lighting is closed"), false);
    }

    private CompletableFuture<Void> enqueue(Kind kind, int chunkX, int chunkZ, LongCollection positions) {
        final Job job;
        synchronized (this.lock) {
            // After stop, new work fails at once with the recorded failure, or with a cancellation
            // after close.
            if (this.closed) {
                return CompletableFuture.failedFuture(this.failure != null ? this.failure :
                        new CancellationException("Level lighting is closed"));
            }
            Job tail = this.queue.peekLast();
            // Block changes merge into the last queued block job while no slice has started it;
            // the set union drops duplicate positions.
            if (kind == Kind.BLOCKS && tail != null && tail.kind == Kind.BLOCKS && !tail.started) {
                tail.positions.addAll(positions);
                job = tail;
            } else {
                job = new Job(kind, chunkX, chunkZ, positions);
                this.queue.addLast(job);
            }
        }
        this.schedule(false);
        // Merged callers share one completion, so block jobs hand out a copy, and cancelling a
        // copy leaves the shared job running; other jobs return the completion itself, which
        // runSlice checks for cancellation.
        return job.kind == Kind.BLOCKS ? job.completion.copy() : job.completion;
    }

    private void schedule(boolean delayed) {
        synchronized (this.lock) {
            // Claiming the flag under the lock keeps a second slice from being dispatched while
            // one is pending.
            if (this.closed || this.scheduled || this.queue.isEmpty()) {
                return;
            }
            this.scheduled = true;
        }
        if (delayed) {
            this.retry.execute(this::dispatch);
        } else {
            this.dispatch();
        }
    }

    private void dispatch() {
        synchronized (this.lock) {
            // A close between claiming and dispatching releases the claim and submits nothing.
            if (this.closed) {
                this.scheduled = false;
                return;
            }
        }
        // A submit failure, whether thrown or reported through the returned future, stops the
        // scheduler as failed.
        try {
            this.submit.apply(this::runSlice).whenComplete((ignored, error) -> {
                if (error != null) {
                    this.stop(error, true);
                }
            });
        } catch (Throwable error) {
            this.stop(error, true);
        }
    }

    private void runSlice() {
        Job job;
        synchronized (this.lock) {
            if (this.closed) {
                this.scheduled = false;
                return;
            }
            job = this.queue.peekFirst();
            // Tells stop that this slice will reset scheduled and initialized itself.
            this.running = true;
            if (job != null) {
                // A started block job no longer accepts merged positions.
                job.started = true;
            }
        }
        // An empty queue releases the claim and returns before the try block, so nothing further
        // is scheduled.
        if (job == null) {
            synchronized (this.lock) {
                this.scheduled = false;
                this.running = false;
            }
            return;
        }

        boolean busy = false;
        try {
            // A job whose own completion was cancelled is dropped without running any step.
            if (job.completion.isCancelled()) {
                synchronized (this.lock) {
                    this.queue.remove(job);
                }
                return;
            }
            // The center chunk recorded by prepare must still be the instance the level holds; if
            // it was replaced or removed, only this load job is cancelled.
            if (job.kind == Kind.LOAD && job.center != null && this.level.getChunkForLighting(job.chunkX, job.chunkZ) != job.center) {
                throw new CancellationException("Chunk unloaded during lighting");
            }

            Deque<Unit> operations = job.operations;
            // Operations are built on the job's first slice, so positions merged before then are
            // included.
            if (operations == null) {
                operations = this.prepare(job);
                job.operations = operations;
            }
            Unit unit = operations.peekFirst();
            if (unit != null) {
                // Each slice advances only the first operation, by one budgeted step.
                var step = unit.operation.advance();
                busy = step == LightRegion.Step.BUSY;
                // A finished initialize operation records its chunk instance, so later loads of
                // neighbouring chunks skip it.
                if (step == LightRegion.Step.COMPLETE) {
                    operations.removeFirst();
                    if (unit.chunk != null) {
                        this.initialized.put(unit.chunk.getKey(), unit.chunk);
                    }
                }
            }
            // A load whose 3x3 area is already initialized prepares no operations and completes in
            // its first slice.
            if (operations.isEmpty()) {
                synchronized (this.lock) {
                    this.queue.remove(job);
                }
                job.completion.complete(null);
            }
        } catch (CancellationException cancelled) {
            synchronized (this.lock) {
                this.queue.remove(job);
            }
            job.completion.completeExceptionally(cancelled);
        } catch (Throwable error) {
            this.stop(error, true);
        } finally {
            synchronized (this.lock) {
                this.scheduled = false;
                this.running = false;
                // stop skipped clearing initialized while this slice was running, so it is cleared
                // here.
                if (this.closed) {
                    this.initialized.clear();
                }
            }
            // Schedules the next slice, with the retry delay after a BUSY step; schedule does
            // nothing once closed or when the queue is empty.
            this.schedule(busy);
        }
    }

    /**
     * Turns a job into its ordered operations; throws CancellationException when a load's center
     * chunk is already gone.
     */
    private Deque<Unit> prepare(Job job) {
        Deque<Unit> operations = new ArrayDeque<>();
        switch (job.kind) {
            case LOAD -> {
                CloudChunk center = this.level.getChunkForLighting(job.chunkX, job.chunkZ);
                if (center == null) {
                    throw new CancellationException("Chunk unloaded before lighting");
                }
                job.center = center;
                // Visits the 3x3 chunks around the load: for chunk (5,7), x runs 4..6 and z runs
                // 6..8, giving at most nine initialize units, skipping unloaded chunks and
                // instances already initialized.
                for (int x = job.chunkX - 1; x <= job.chunkX + 1; x++) {
                    for (int z = job.chunkZ - 1; z <= job.chunkZ + 1; z++) {
                        CloudChunk chunk = this.level.getChunkForLighting(x, z);
                        if (chunk != null && this.initialized.get(chunk.getKey()) != chunk) {
                            operations.addLast(new Unit(this.region.initialize(x, z), chunk));
                        }
                    }
                }
            }
            case UNLOAD -> {
                // Forgetting the key makes a later load of this chunk initialize it again.
                this.initialized.keySet().remove(CloudChunk.key(job.chunkX, job.chunkZ));
                operations.addLast(new Unit(this.region.unloaded(job.chunkX, job.chunkZ), null));
            }
            case BLOCKS -> {
                Long2ObjectMap<LongArrayList> groups = new Long2ObjectOpenHashMap<>();
                for (long position : job.positions) {
                    // The arithmetic shift floors, so block x = -1 lands in chunk -1 and x = 16 in
                    // chunk 1.
                    long key = CloudChunk.key(LightPositions.x(position) >> 4, LightPositions.z(position) >> 4);
                    groups.computeIfAbsent(key, ignored -> new LongArrayList()).add(position);
                }
                for (LongArrayList group : groups.values()) {
                    // One update operation per chunk, in the map's iteration order.
                    operations.addLast(new Unit(this.region.update(group), null));
                }
            }
        }
        return operations;
    }

    /**
     * Only the first call takes effect; failed decides whether error is kept for checkFailure and
     * for later enqueue calls.
     */
    private void stop(Throwable error, boolean failed) {
        List<Job> pending;
        synchronized (this.lock) {
            if (this.closed) {
                return;
            }
            this.closed = true;
            if (failed) {
                this.failure = error;
            }
            pending = new ArrayList<>(this.queue);
            this.queue.clear();
            // While a slice is running, its finally releases scheduled and clears initialized, so
            // both are left alone here.
            if (!this.running) {
                this.scheduled = false;
                this.initialized.clear();
            }
        }
        // Futures are completed after the lock is released, so their callbacks run without holding
        // it.
        for (Job job : pending) {
            job.completion.completeExceptionally(error);
        }
    }

    private enum Kind {
        LOAD,
        UNLOAD,
        BLOCKS
    }

    private static class Job {
        private final Kind kind;
        private final int chunkX;
        private final int chunkZ;
        private final LongSet positions;
        private final CompletableFuture<Void> completion = new CompletableFuture<>();
        /**
         * Set once a slice has taken the job; merging stops from then on.
         */
        private boolean started;
        /**
         * Null until the first slice prepares the job.
         */
        private @Nullable Deque<Unit> operations;
        /**
         * The chunk instance a load job was prepared against, checked on every later slice.
         */
        private @Nullable CloudChunk center;

        private Job(Kind kind, int chunkX, int chunkZ, LongCollection positions) {
            this.kind = kind;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
            // Block positions are copied into a new set, so merges never modify the caller's
            // collection.
            this.positions = kind == Kind.BLOCKS ? new LongOpenHashSet(positions) : LongSet.of();
        }
    }

    /**
     * chunk is set only for load initialization units and is recorded in initialized when the unit
     * completes.
     */
    private record Unit(LightRegion.Operation operation, @Nullable CloudChunk chunk) {
    }
}
