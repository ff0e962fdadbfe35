/*
 * Reads a rotation as a cardinal direction, along with a set of rotations, and derives a state
 * turned another way.
 */
package org.dravavex.api.block.data;

import java.util.Set;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.data.CardinalDirection;

public interface Rotatable extends BlockData {

    CardinalDirection getRotation();

    Set<CardinalDirection> getRotations();

    BlockState withRotation(CardinalDirection rotation);
}
