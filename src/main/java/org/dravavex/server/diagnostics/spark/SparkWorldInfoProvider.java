/*
 * Wraps another world info provider. Counts are copied on the owner thread by refresh() and
 * returned at once from any thread. Chunk, game rule and data pack queries are handed to the
 * main-thread executor, and the caller waits up to five seconds for each. After close() the
 * queries return null.
 */
package org.dravavex.server.diagnostics.spark;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import lombok.extern.log4j.Log4j2;

import me.lucko.spark.common.platform.world.ChunkInfo;
import me.lucko.spark.common.platform.world.WorldInfoProvider;

/**
 * Delegates world detail queries to the server thread through the main-thread executor.
 */
@Log4j2
public class SparkWorldInfoProvider implements WorldInfoProvider, AutoCloseable {
    /**
     * The owner is whichever thread constructs this object, so it has to be built on the server
     * thread.
     */
    private final Thread owner = Thread.currentThread();
    private final WorldInfoProvider source;
    private final SparkMainThreadExecutor executor;
    /**
     * Pollers see all-zero counts until the first refresh.
     */
    private volatile CountsResult counts = new CountsResult(0, 0, 0, 0);
    private volatile boolean closed;

    public SparkWorldInfoProvider(WorldInfoProvider source, SparkMainThreadExecutor executor) {
        this.source = Objects.requireNonNull(source, "source");
        this.executor = Objects.requireNonNull(executor, "executor");
    }

    /** Captures counts from the source on the server thread. */
    public void refresh() {
        if (Thread.currentThread() != this.owner) {
            throw new IllegalStateException("Spark world counts must be captured on the server thread");
        }
        if (!this.closed) {
            this.counts = this.source.pollCounts();
        }
    }

    @Override
    public boolean mustCallSync() {
        return false;
    }

    @Override
    public CountsResult pollCounts() {
        return this.counts;
    }

    @Override
    public ChunksResult<? extends ChunkInfo<?>> pollChunks() {
        return poll(this.source::pollChunks);
    }

    @Override
    public GameRulesResult pollGameRules() {
        return poll(this.source::pollGameRules);
    }

    @Override
    public Collection<DataPackInfo> pollDataPacks() {
        return poll(this.source::pollDataPacks);
    }

    @Override
    public void close() {
        this.closed = true;
    }

    /**
     * On the owner thread the executor runs the query inline, so get returns at once. From other
     * threads the query waits for the owner's next drain; past five seconds the result is null and
     * the task stays queued. Rejection while closing yields null, and a failed query is rethrown
     * with its own cause.
     */
    private <T> T poll(Supplier<T> query) {
        if (this.closed) {
            return null;
        }
        try {
            // The second closed check skips the query if the provider closed while the task sat in
            // the queue.
            return CompletableFuture.supplyAsync(() -> this.closed ? null : query.get(), this.executor)
                .get(5, TimeUnit.SECONDS);
        } catch (RejectedExecutionException e) {
            if (this.closed) {
                return null;
            }
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (TimeoutException e) {
            log.warn("Timed out collecting Spark world details");
            return null;
        } catch (ExecutionException e) {
            throw new IllegalStateException("Unable to collect Spark world details", e.getCause());
        }
    }
}
