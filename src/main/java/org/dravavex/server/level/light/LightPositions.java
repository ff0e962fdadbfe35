package org.dravavex.server.level.light;

import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import lombok.experimental.UtilityClass;

import org.dravavex.api.util.Direction;
import org.dravavex.server.level.chunk.CloudChunk;

/**
 * Packed light positions and band geometry.
 */
@UtilityClass
public class LightPositions {

    /**
     * A block position packed into {@code long} form: 26 bits of x, 26 bits of z and 12 bits of y.
     */
    public static long pack(int x, int y, int z) {
        // x keeps its sign in the top 26 bits, z is masked to 26 bits and y to 12, so y must fit
        // -2048..2047. Example: pack(1, -1, 2) is 0x4000002FFF.
        return ((long) x << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public static int x(long packed) {
        return (int) (packed >> 38);
    }

    public static int y(long packed) {
        // Shifting up then arithmetically down sign-extends the low 12 bits.
        return (int) (packed << 52 >> 52);
    }

    public static int z(long packed) {
        // Same sign extension for the 26 bits of z stored at bits 12..37.
        return (int) (packed << 26 >> 38);
    }

    /**
     * Light events packed into absolute light positions, the form the lighter engines take as input.
     */
    public static LongArrayList collectChanges(Long2ObjectMap<IntSet> queue, int minHeight) {
        LongArrayList changed = new LongArrayList();
        for (Long2ObjectMap.Entry<IntSet> entry : queue.long2ObjectEntrySet()) {
            long chunkKey = entry.getLongKey();
            for (int blockKey : entry.getValue()) {
                changed.add(CloudChunk.lightPosition(chunkKey, blockKey, minHeight));
            }
        }
        return changed;
    }

    /**
     * Splits the 16 columns into bands. With 3 bands the ranges are 0..5, 5..10 and 10..16,
     * meeting with no gap or overlap.
     */
    public static int bandFromX(int band, int bands) {
        return band * 16 / bands;
    }

    public static int bandToX(int band, int bands) {
        return (band + 1) * 16 / bands;
    }

    /**
     * Visits the positions just outside the given chunk on every side, across the given height range.
     */
    public static void forNeighbourBorder(int chunkX, int chunkZ, int fromY, int toY, NeighbourBorder border) {
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        // Corner cells outside the chunk are never visited. Each direction points from the outside
        // cell back into the chunk.
        for (int y = fromY; y < toY; y++) {
            for (int i = 0; i < 16; i++) {
                border.outside(minX - 1, y, minZ + i, Direction.EAST);
                border.outside(minX + 16, y, minZ + i, Direction.WEST);
                border.outside(minX + i, y, minZ - 1, Direction.SOUTH);
                border.outside(minX + i, y, minZ + 16, Direction.NORTH);
            }
        }
    }

    @FunctionalInterface
    public interface NeighbourBorder {
        /**
         * @param direction From the outside position back into the chunk.
         */
        void outside(int x, int y, int z, Direction direction);
    }
}
