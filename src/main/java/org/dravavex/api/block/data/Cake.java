/*
 * Reads the bites taken and their maximum, and derives a state with another count.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Cake extends BlockData {

    int getBites();

    int getMaximumBites();

    BlockState withBites(int bites);
}
