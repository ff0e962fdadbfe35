/*
 * Reads a slab's type and derives a state with another slab type.
 */
package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.data.SlabType;

public interface Slab extends BlockData {

    SlabType getType();

    BlockState withType(SlabType type);
}
