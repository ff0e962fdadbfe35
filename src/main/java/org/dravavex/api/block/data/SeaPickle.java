/*
 * Reads a pickle count with its minimum and maximum, and derives a state with another count.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface SeaPickle extends BlockData {

    int getPickles();

    int getMinimumPickles();

    int getMaximumPickles();

    BlockState withPickles(int pickles);
}
