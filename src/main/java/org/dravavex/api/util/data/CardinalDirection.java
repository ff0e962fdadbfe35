package org.dravavex.api.util.data;

import org.dravavex.api.util.Direction;

/**
 * Sixteen horizontal directions, clockwise from south in steps of a sixteenth turn.
 */
public enum CardinalDirection {
    SOUTH,
    SOUTH_SOUTH_WEST,
    SOUTH_WEST,
    WEST_SOUTH_WEST,
    WEST,
    WEST_NORTH_WEST,
    NORTH_WEST,
    NORTH_NORTH_WEST,
    NORTH,
    NORTH_NORTH_EAST,
    NORTH_EAST,
    EAST_NORTH_EAST,
    EAST,
    EAST_SOUTH_EAST,
    SOUTH_EAST,
    SOUTH_SOUTH_EAST;

    private static final Direction[] QUARTERS = {Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST};

    /**
     * The nearest of the four horizontal faces; a direction halfway between two turns to the
     * later one clockwise.
     */
    public Direction toDirection() {
        return QUARTERS[((ordinal() + 2) / 4) % 4];
    }
}
