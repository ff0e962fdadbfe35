/*
 * Reads whether a state is lit and derives a state with the given value.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Lightable extends BlockData {

    boolean isLit();

    BlockState withLit(boolean lit);
}
