/*
 * Reads a state's age and its upper bound, and derives a state with another age.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Ageable extends BlockData {

    int getAge();

    int getMaximumAge();

    BlockState withAge(int age);
}
