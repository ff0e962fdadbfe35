/*
 * Reads which half a state occupies and derives a state with another half.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.data.BlockHalf;

public interface Bisected extends BlockData {

    BlockHalf getHalf();

    BlockState withHalf(BlockHalf half);
}
