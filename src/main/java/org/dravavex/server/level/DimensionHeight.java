/*
 * Holds a dimension's vertical block range, rejecting bounds that are not aligned to 16 or not
 * strictly increasing, with fixed ranges for the three known dimensions.
 */
package org.dravavex.server.level;

import org.dravavex.api.level.LevelHeightAccessor;

public record DimensionHeight(int minHeight, int maxHeight) implements LevelHeightAccessor {
    public static final DimensionHeight OVERWORLD = new DimensionHeight(-64, 320);
    public static final DimensionHeight NETHER = new DimensionHeight(0, 128);
    public static final DimensionHeight THE_END = new DimensionHeight(0, 256);

    public DimensionHeight {
        // Bounds must be aligned to 16-block chunk sections
        if ((minHeight & 0xF) != 0 || (maxHeight & 0xF) != 0 || minHeight >= maxHeight) {
            throw new IllegalArgumentException("invalid dimension height " + minHeight + " to " + maxHeight);
        }
    }

    public static DimensionHeight of(int dimension) {
        return switch (dimension) {
            case 2 -> THE_END;
            case 1 -> NETHER;
            // Any id other than 1 or 2, including negatives, maps to the Overworld range.
            default -> OVERWORLD;
        };
    }

    public int getMinHeight() {
        return this.minHeight;
    }

    public int getMaxHeight() {
        return this.maxHeight;
    }
}
