/*
 * Reads a layer count with its minimum and maximum, and derives a state with another count.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Snow extends BlockData {

    int getLayers();

    int getMinimumLayers();

    int getMaximumLayers();

    BlockState withLayers(int layers);
}
