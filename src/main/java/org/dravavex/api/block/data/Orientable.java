/*
 * Reads the axis a state lies along and a set of axes, and derives a state along another axis.
 */
package org.dravavex.api.block.data;

import java.util.Set;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Direction;

public interface Orientable extends BlockData {

    Direction.Axis getAxis();

    Set<Direction.Axis> getAxes();

    BlockState withAxis(Direction.Axis axis);
}
