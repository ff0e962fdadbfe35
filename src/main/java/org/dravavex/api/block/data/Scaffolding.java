/*
 * Reads a distance and its maximum, and derives a state at another distance.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Scaffolding extends BlockData {

    int getDistance();

    int getMaximumDistance();

    BlockState withDistance(int distance);
}
