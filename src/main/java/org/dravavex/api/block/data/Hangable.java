/*
 * Reads whether a state hangs and derives a state with the given value.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Hangable extends BlockData {

    boolean isHanging();

    BlockState withHanging(boolean hanging);
}
