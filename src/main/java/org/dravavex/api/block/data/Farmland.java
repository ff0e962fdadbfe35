/*
 * Reads a state's moisture and its maximum, and derives a state with another moisture.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Farmland extends BlockData {

    int getMoisture();

    int getMaximumMoisture();

    BlockState withMoisture(int moisture);
}
