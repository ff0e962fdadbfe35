/*
 * Reads a hatch stage and its maximum, and derives a state at another stage.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Hatchable extends BlockData {

    int getHatch();

    int getMaximumHatch();

    BlockState withHatch(int hatch);
}
