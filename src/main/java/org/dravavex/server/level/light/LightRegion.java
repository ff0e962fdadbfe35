package org.dravavex.server.level.light;

import com.google.common.base.Preconditions;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongCollection;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.LongFunction;
import java.util.function.Supplier;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.server.level.chunk.ChunkLightView;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.level.chunk.LockedChunk;

/**
 * Recalculates block and sky light one band at a time, in bounded slices.
 * <p>
 * The propagation itself is a bidirectional BFS ({@link LightPropagation}). Each
 * {@link LightRegion.Operation} carries the state propagation must keep between two of its
 * slices, and comes in three kinds:
 * <ul>
 *   <li>{@link #initialize(int, int)}: seeds a freshly loaded chunk together with its
 *       neighbourhood.</li>
 *   <li>{@link #unloaded(int, int)}: repairs the border of the neighbours of an unloaded
 *       chunk.</li>
 *   <li>{@link #update(LongCollection)}: repairs a set of block-change positions.</li>
 * </ul>
 */
public class LightRegion {

    /** Seeding bands of {@link #initialize}. */
    public static final int SEED_BANDS = 16;

    /** Extra bands sky light spends spreading on top of {@link #SEED_BANDS}. */
    public static final int SPREAD_BANDS = 8;

    /** Positions per band of {@link #update}. */
    public static final int UPDATE_BAND_POSITIONS = 128;

    /** Block heights per band of {@link #unloaded}. */
    public static final int UNLOAD_BAND_HEIGHTS = 32;

    private final BlockRegistry registry;
    private final int minHeight;
    private final int maxHeight;
    private final boolean skyLight;
    private final LongFunction<CloudChunk> loadedChunks;
    private final int sliceSteps;
    private final @Nullable HoldRecorder holdRecorder;

    /**
     * @param sliceSteps propagation steps one {@link Operation#advance()} call may perform
     * @param holdRecorder receives the wall-clock time and propagation steps of every advance call
     *                     that held its chunk locks
     */
    public LightRegion(BlockRegistry registry, int minHeight, int maxHeight, boolean skyLight, LongFunction<CloudChunk> loadedChunks, int sliceSteps, @Nullable HoldRecorder holdRecorder) {
        // With no steps per slice, a non-empty propagation would never drain and the operation
        // would never complete.
        Preconditions.checkArgument(sliceSteps > 0, "sliceSteps must be positive");
        this.registry = registry;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.skyLight = skyLight;
        this.loadedChunks = loadedChunks;
        this.sliceSteps = sliceSteps;
        this.holdRecorder = holdRecorder;
    }

    /**
     * Seeds a freshly loaded chunk, then spreads its sky light in separate bands when sky light
     * is enabled. Works on the chunk together with its loaded neighbours.
     */
    public Operation initialize(int chunkX, int chunkZ) {
        return new Operation(new Seeder() {
            @Override
            public int bands() {
                // With sky light this is 16 + 8 = 24 bands, the last 8 only spreading sky light;
                // without it, 16.
                return SEED_BANDS + (skyLight ? SPREAD_BANDS : 0);
            }

            @Override
            public Collection<CloudChunk> seedScope(int band) {
                return surrounding(chunkX, chunkZ, true);
            }

            @Override
            public void seed(Pass pass, LightPropagation block, LightPropagation sky, int band) {
                if (band < SEED_BANDS) {
                    BlockLightEngine.initializeBand(pass.blockAccess, chunkX, chunkZ, band, SEED_BANDS, block);
                    if (skyLight) {
                        SkyLightEngine.initializeBand(pass.skyAccess, chunkX, chunkZ, band, SEED_BANDS);
                    }
                } else {
                    // Band 16 maps to spread band 0 and band 23 to spread band 7.
                    SkyLightEngine.spreadBand(pass.skyAccess, chunkX, chunkZ, band - SEED_BANDS, SPREAD_BANDS, sky);
                }
            }
        }, () -> this.surrounding(chunkX, chunkZ, true));
    }

    /**
     * Repairs the light the unloaded chunk shared with its still-loaded neighbours. Its own
     * cells are not touched; only the neighbours' border is walked, band by band in height.
     */
    public Operation unloaded(int chunkX, int chunkZ) {
        // Example: heights -64 to 320 span 384 blocks, giving 12 bands of 32. A span that is not a
        // multiple of 32 leaves a shorter top band.
        int bands = unloadBands(this.minHeight, this.maxHeight);
        return new Operation(new Seeder() {
            @Override
            public int bands() {
                return bands;
            }

            @Override
            public Collection<CloudChunk> seedScope(int band) {
                // The unloaded chunk itself is excluded; only its loaded neighbours are locked.
                return surrounding(chunkX, chunkZ, false);
            }

            @Override
            public void seed(Pass pass, LightPropagation block, LightPropagation sky, int band) {
                int fromY = unloadBandFromY(minHeight, band);
                int toY = unloadBandToY(minHeight, maxHeight, band);
                LightPositions.forNeighbourBorder(chunkX, chunkZ, fromY, toY, (x, y, z, intoChunk) -> {
                    invalidateIfHorizontallyLit(pass.blockAccess, block, x, y, z);
                    if (LightRegion.this.skyLight) {
                        invalidateIfHorizontallyLit(pass.skyAccess, sky, x, y, z);
                    }
                });
            }
        }, () -> surrounding(chunkX, chunkZ, false));
    }

    /**
     * Repairs a set of positions whose block changed. Positions may span chunk borders; each
     * band locks the neighbourhood of the chunks its positions fall in.
     */
    public Operation update(LongCollection positions) {
        // Copied once, so later changes to the collection do not reach the operation.
        long[] all = positions.toLongArray();
        // The propagation scope covers the chunks of every band. It is resolved again on each
        // advance, so chunks loaded or unloaded in between are reflected.
        LongSet centers = centerKeys(all, 0, all.length);
        int bands = updateBands(all.length);
        return new Operation(new Seeder() {
            @Override
            public int bands() {
                return bands;
            }

            @Override
            public Collection<CloudChunk> seedScope(int band) {
                // A seeding band locks only the neighbourhood of its own slice of positions.
                return neighbourhood(all, updateBandFrom(all.length, band), updateBandTo(all.length, band));
            }

            @Override
            public void seed(Pass pass, LightPropagation block, LightPropagation sky, int band) {
                int from = updateBandFrom(all.length, band);
                int to = updateBandTo(all.length, band);
                for (int i = from; i < to; i++) {
                    block.invalidate(pass.blockAccess, all[i]);
                    if (skyLight) {
                        sky.invalidate(pass.skyAccess, all[i]);
                    }
                }
            }
        }, () -> resolveCenters(centers));
    }

    /** Bands needed to seed {@code positions} batched positions; an empty batch still makes one. */
    public static int updateBands(int positions) {
        // Example: 300 positions give (300 + 127) / 128 = 3 bands, covering [0,128), [128,256) and
        // [256,300). An empty batch gives one band that seeds nothing.
        return Math.max(1, (positions + UPDATE_BAND_POSITIONS - 1) / UPDATE_BAND_POSITIONS);
    }

    /** First packed position of {@code band} within a batch of {@code total}. */
    public static int updateBandFrom(int total, int band) {
        // Clamped, so a band past the end of the batch yields an empty range.
        return Math.min(total, band * UPDATE_BAND_POSITIONS);
    }

    /** One past the last packed position of {@code band} within a batch of {@code total}. */
    public static int updateBandTo(int total, int band) {
        return Math.min(total, (band + 1) * UPDATE_BAND_POSITIONS);
    }

    /** Bands needed to walk one chunk's neighbour border. */
    public static int unloadBands(int minHeight, int maxHeight) {
        // Ceiling division, never below one band even when the height span is zero or negative.
        return Math.max(1, (maxHeight - minHeight + UNLOAD_BAND_HEIGHTS - 1) / UNLOAD_BAND_HEIGHTS);
    }

    /** Bottom absolute y of {@code band}. */
    public static int unloadBandFromY(int minHeight, int band) {
        return minHeight + band * UNLOAD_BAND_HEIGHTS;
    }

    /** One past the top absolute y of {@code band}. */
    public static int unloadBandToY(int minHeight, int maxHeight, int band) {
        // The top band is clamped to maxHeight.
        return Math.min(maxHeight, minHeight + (band + 1) * UNLOAD_BAND_HEIGHTS);
    }

    private Set<CloudChunk> neighbourhood(long[] packed, int from, int to) {
        return resolveCenters(centerKeys(packed, from, to));
    }

    private LongSet centerKeys(long[] packed, int from, int to) {
        LongSet keys = new LongOpenHashSet(to - from);
        for (int i = from; i < to; i++) {
            // The shift floors toward negative infinity, so block x -1 falls in chunk -1 and block
            // x 17 in chunk 1.
            keys.add(CloudChunk.key(LightPositions.x(packed[i]) >> 4, LightPositions.z(packed[i]) >> 4));
        }
        return keys;
    }

    private Set<CloudChunk> resolveCenters(LongSet centers) {
        // The set merges the overlapping 3×3 neighbourhoods of nearby centers, so each chunk is
        // locked once. It uses the chunks' ordering for equality.
        Set<CloudChunk> neighbourhood = new TreeSet<>();
        LongIterator keys = centers.iterator();
        while (keys.hasNext()) {
            long key = keys.nextLong();
            neighbourhood.addAll(surrounding(CloudChunk.fromKeyX(key), CloudChunk.fromKeyZ(key), true));
        }
        return neighbourhood;
    }

    private List<CloudChunk> surrounding(int chunkX, int chunkZ, boolean includeCenter) {
        // Up to 3×3 chunks; any for which loadedChunks returns null is left out, so the list may
        // be shorter.
        List<CloudChunk> surrounding = new ArrayList<>(9);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    if (!includeCenter) {
                        continue;
                    }
                    CloudChunk center = this.loadedChunks.apply(CloudChunk.key(chunkX, chunkZ));
                    if (center != null) {
                        surrounding.add(center);
                    }
                    continue;
                }
                CloudChunk neighbour = this.loadedChunks.apply(CloudChunk.key(chunkX + dx, chunkZ + dz));
                if (neighbour != null) {
                    surrounding.add(neighbour);
                }
            }
        }
        return surrounding;
    }

    /**
     * Write-locks every chunk in sorted order without waiting. Returns null on the first refusal
     * and releases what it took.
     */
    private static @Nullable LockedChunk[] tryLockSorted(Collection<CloudChunk> chunks) {
        // Every caller takes its locks in the chunks' natural order.
        List<CloudChunk> sorted = chunks.stream().sorted().toList();
        LockedChunk[] locked = new LockedChunk[sorted.size()];
        int taken = 0;
        boolean success = false;
        try {
            for (CloudChunk chunk : sorted) {
                LockedChunk view = chunk.tryLockForWrite();
                if (view == null) {
                    return null;
                }
                locked[taken++] = view;
            }
            success = true;
            return locked;
        } finally {
            // Also runs if tryLockForWrite throws, so no lock outlives a failed attempt.
            if (!success) {
                for (int i = taken - 1; i >= 0; i--) {
                    locked[i].close();
                }
            }
        }
    }

    /** Releases the locks in reverse of the order they were taken. */
    private static void releaseReversed(LockedChunk[] locked) {
        for (int i = locked.length - 1; i >= 0; i--) {
            locked[i].close();
        }
    }

    private static LongFunction<ChunkLightView> views(LockedChunk[] locked) {
        Long2ObjectOpenHashMap<ChunkLightView> byKey = new Long2ObjectOpenHashMap<>(locked.length);
        for (LockedChunk view : locked) {
            byKey.put(CloudChunk.key(view.getX(), view.getZ()), view);
        }
        // Lookups for chunks outside this pass's locked set return null.
        return byKey::get;
    }

    private static void invalidateIfHorizontallyLit(ChunkLightAccess access, LightPropagation propagation, int x, int y, int z) {
        // Border cells in columns that are not loaded are skipped.
        if (!access.isLoaded(x, z)) {
            return;
        }
        // Only cells lit below full brightness are invalidated.
        int light = access.light(x, y, z);
        if (light >= 1 && light <= 14) {
            propagation.invalidate(access, LightPositions.pack(x, y, z));
        }
    }

    private void record(long nanos, int steps) {
        if (this.holdRecorder != null) {
            this.holdRecorder.record(nanos, steps);
        }
    }

    /**
     * One light operation: a number of seeding bands followed by propagation slices until both
     * channels have drained.
     */
    public class Operation {

        private final Seeder seeder;
        private final Supplier<? extends Collection<CloudChunk>> scope;

        /** One cache across all bands of the operation. */
        private final LightStateCache states = new LightStateCache(LightRegion.this.registry);

        /** Persist across bands, so propagation continues what seeding queued. */
        private final LightPropagation block = new LightPropagation(LightChannel.BLOCK);
        private final LightPropagation sky = new LightPropagation(LightChannel.SKY);

        /**
         * Number of seeding bands already run; once it reaches bands(), advances propagate
         * instead.
         */
        private int band;
        private boolean complete;

        private Operation(Seeder seeder, Supplier<? extends Collection<CloudChunk>> scope) {
            this.seeder = seeder;
            this.scope = scope;
        }

        /**
         * One bounded unit of work. Returns {@link Step#BUSY} without touching anything when a
         * chunk of the scope cannot be locked.
         */
        public Step advance() {
            if (this.complete) {
                return Step.COMPLETE;
            }
            // Seeding bands come first; only after the last one does an advance run propagation.
            boolean seeding = this.band < this.seeder.bands();
            Collection<CloudChunk> chunks = seeding ? this.seeder.seedScope(this.band) : this.scope.get();
            // The clock is read only when a recorder is present. The held time includes taking the
            // locks, and a BUSY attempt is never recorded.
            long start = LightRegion.this.holdRecorder == null ? 0L : System.nanoTime();
            LockedChunk[] locked = tryLockSorted(chunks);
            if (locked == null) {
                // A refused lock leaves band, queues and completion as they were, so the next call
                // retries the same unit.
                return Step.BUSY;
            }
            int steps = 0;
            try {
                Pass pass = new Pass(this.states, LightRegion.this.minHeight, LightRegion.this.maxHeight, views(locked));
                if (seeding) {
                    // The band counter moves on before seed runs, so a band that throws is not
                    // retried.
                    this.seeder.seed(pass, this.block, this.sky, this.band++);
                } else {
                    // Block and sky share one budget: sky runs with whatever block left, and may
                    // run zero steps in a slice that block fills.
                    int[] budget = { LightRegion.this.sliceSteps };
                    boolean blockDrained = this.block.run(pass.blockAccess, budget);
                    // With sky light off, the sky channel is never run and counts as drained.
                    boolean skyDrained = !LightRegion.this.skyLight || this.sky.run(pass.skyAccess, budget);
                    steps = LightRegion.this.sliceSteps - budget[0];
                    // Completion needs both channels drained at the end of the same slice.
                    this.complete = blockDrained && skyDrained;
                }
            } finally {
                releaseReversed(locked);
                // Recorded even when the pass throws; seeding passes report zero steps.
                if (LightRegion.this.holdRecorder != null) {
                    LightRegion.this.record(System.nanoTime() - start, steps);
                }
            }
            return this.complete ? Step.COMPLETE : Step.PROGRESSED;
        }
    }

    /** What one advance call accomplished. */
    public enum Step {
        /** The scope was held elsewhere; nothing was done. */
        BUSY,
        /** A band or a propagation slice was written. More work remains. */
        PROGRESSED,
        /** Propagation has drained; the operation is finished. */
        COMPLETE
    }

    /**
     * Receives how long one advance call held its chunks and how many propagation steps it did.
     */
    @FunctionalInterface
    public interface HoldRecorder {

        void record(long nanos, int steps);
    }

    /**
     * The seeding bands of one kind of {@link LightRegion.Operation}.
     */
    private interface Seeder {

        int bands();

        /** Every chunk {@link #seed} reaches into in the given band. */
        Collection<CloudChunk> seedScope(int band);

        /** Seeds one band and queues the resulting changes on the two channels. */
        void seed(Pass pass, LightPropagation block, LightPropagation sky, int band);
    }

    /** The block and sky light access of one locked pass. */
    private record Pass(ChunkLightAccess blockAccess, ChunkLightAccess skyAccess) {

        private Pass(LightStateCache states, int minHeight, int maxHeight, LongFunction<ChunkLightView> views) {
            // Accesses are rebuilt for every pass because their views are bound to this pass's
            // locks; the state cache carries over between passes.
            this(new ChunkLightAccess(LightChannel.BLOCK, minHeight, maxHeight, states, views),
                    new ChunkLightAccess(LightChannel.SKY, minHeight, maxHeight, states, views));
        }
    }
}
