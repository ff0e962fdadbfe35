/*
 * Reads a state's power level and its maximum, and derives a state with another power.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface AnaloguePowerable extends BlockData {

    int getPower();

    int getMaximumPower();

    BlockState withPower(int power);
}
