/*
 * Reads whether a state is open and derives one opened or closed.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Openable extends BlockData {

    boolean isOpen();

    BlockState withOpen(boolean open);
}
