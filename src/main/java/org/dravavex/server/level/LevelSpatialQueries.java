package org.dravavex.server.level;

import java.awt.Color;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.LongPredicate;
import java.util.stream.IntStream;

import lombok.experimental.UtilityClass;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.level.chunk.CloudChunk;

/**
 * Spatial queries that compute nothing from chunk/world state — they are pure functions of
 * block and chunk coordinates, with the state access supplied by the caller.
 */
@UtilityClass
public final class LevelSpatialQueries {

    /** A world (X, Z) coordinate decomposed into its chunk and in-chunk position. */
    public record Column(int chunkX, int chunkZ, int localX, int localZ) {
        static Column at(int x, int z) {
            // The arithmetic shift rounds toward negative infinity, so x = -1 gives chunk -1 and
            // local 15, not chunk 0.
            return new Column(x >> 4, z >> 4, x & 15, z & 15);
        }
    }

    /**
     * Returns the color of the topmost opaque sample in a column, walking down from {@code
     * highestY} until one is found. Columns with no opaque sample at all fall back to {@link
     * Color#BLACK}. {@code colorAt} reads the sample for a given Y and stays at its call site —
     * that is where the chunk data lives.
     */
    public Color mapColor(int highestY, IntFunction<Color> colorAt) {
        // The stream is lazy, so colorAt is called only down to the first sample with nonzero
        // alpha.
        return IntStream.iterate(highestY, y -> y >= 0, y -> y - 1)
                .mapToObj(colorAt)
                .filter(color -> color.getAlpha() != 0)
                .findFirst()
                .orElse(Color.BLACK);
    }

    /** {@code (chunkX, chunkZ)} offsets of a horizontal-neighbour chunk. */
    private final int[][] CARDINAL_OFFSETS = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}};

    /**
     * {@code true} if every horizontal neighbour of the chunk at {@code (chunkX, chunkZ)} is
     * currently loaded. {@code isLoaded} reads the chunk manager at the call site; the neighbour
     * walk lives here.
     */
    public boolean cardinalChunksLoaded(int chunkX, int chunkZ, LongPredicate isLoaded) {
        for (int[] offset : CARDINAL_OFFSETS) {
            // Stops at the first unloaded neighbour, so isLoaded may run fewer than four times.
            if (!isLoaded.test(CloudChunk.key(chunkX + offset[0], chunkZ + offset[1]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Wakes the entities adjacent to (and overlapping) the block at {@code changedPos}. Analogous to
     * {@link #cardinalChunksLoaded}: the caller owns the effect while this owns the AABB
     * construction and iteration. {@code entitiesNear} reads the spatial index; {@code wake} is
     * applied to each entity found.
     */
    public void wakeEntities(Vector3i changedPos,
                             Function<BoundingBox, ? extends Collection<Entity>> entitiesNear,
                             Consumer<Entity> wake) {
        // The box reaches one block past the position on every axis: (10, 64, -3) gives corners
        // (9, 63, -4) and (11, 65, -2).
        BoundingBox affected = new BoundingBox(changedPos.sub(1, 1, 1), changedPos.add(1, 1, 1));
        // wake runs once per entity in the returned collection, in its iteration order.
        entitiesNear.apply(affected).forEach(wake);
    }
}
