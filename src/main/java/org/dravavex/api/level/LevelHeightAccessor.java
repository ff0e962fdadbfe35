package org.dravavex.api.level;

/**
 * The range of heights blocks may be at.
 */
public interface LevelHeightAccessor {

    /**
     * The lowest block height, inclusive.
     */
    int getMinHeight();

    /**
     * The height above the highest block, exclusive.
     */
    int getMaxHeight();

    default boolean isOutsideBuildHeight(int y) {
        return y < getMinHeight() || y >= getMaxHeight();
    }
}
