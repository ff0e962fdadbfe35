/*
 * Reads whether a state is attached and derives a state with the given value.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Attachable extends BlockData {

    boolean isAttached();

    BlockState withAttached(boolean attached);
}
