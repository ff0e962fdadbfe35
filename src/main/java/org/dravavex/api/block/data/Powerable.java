/*
 * Reads whether a state is powered and derives a state with the given value.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;

public interface Powerable extends BlockData {

    boolean isPowered();

    BlockState withPowered(boolean powered);
}
