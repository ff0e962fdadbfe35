/*
 * Keeps two properties apart, a vertical direction read along with a set of directions and a
 * dripstone thickness, and each has its own method that derives a new state.
 */
package org.dravavex.api.block.data;

import java.util.Set;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.DripstoneThickness;

public interface Speleothem extends BlockData {

    Direction getVerticalDirection();

    Set<Direction> getVerticalDirections();

    BlockState withVerticalDirection(Direction direction);

    DripstoneThickness getThickness();

    BlockState withThickness(DripstoneThickness thickness);
}
