package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

/**
 * A typed view of a block state; every {@code with} method returns the changed state and leaves the view as it was.
 */
public interface BlockData {

    BlockState getState();
}
