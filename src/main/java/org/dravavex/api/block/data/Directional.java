/*
 * Reads a state's facing and a set of directions, and derives a state with another facing.
 */
package org.dravavex.api.block.data;

import java.util.Set;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Direction;

public interface Directional extends BlockData {

    Direction getFacing();

    Set<Direction> getFaces();

    BlockState withFacing(Direction facing);
}
