/*
 * Reads a level bounded by a minimum and a maximum, and derives a state at another level.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Levelled extends BlockData {

    int getLevel();

    int getMinimumLevel();

    int getMaximumLevel();

    BlockState withLevel(int level);
}
