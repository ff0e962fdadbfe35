package org.dravavex.api.util;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.List;

import org.dravavex.api.util.data.CardinalDirection;
import org.dravavex.math.vector.Vector3i;

/**
 * The six faces of a block, in the order of the persisted facing values.
 */
public enum Direction {
    DOWN(0, -1, 0, Axis.Y),
    UP(0, 1, 0, Axis.Y),
    NORTH(0, 0, -1, Axis.Z),
    SOUTH(0, 0, 1, Axis.Z),
    WEST(-1, 0, 0, Axis.X),
    EAST(1, 0, 0, Axis.X);

    /**
     * The directions in order, kept so the light engine's lookups of opposites copy no array.
     */
    private static final Direction[] VALUES = values();

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final Axis axis;

    Direction(int stepX, int stepY, int stepZ, Axis axis) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Axis getAxis() {
        return axis;
    }

    public Direction getOpposite() {
        return VALUES[ordinal() ^ 1];
    }

    // region Directions as vectors, cardinal directions and planes

    public Vector3i getUnitVector() {
        return Vector3i.from(this.stepX, this.stepY, this.stepZ);
    }

    /**
     * The cardinal direction of a horizontal direction; up and down have none.
     */
    public CardinalDirection getCardinalDirection() {
        Preconditions.checkState(this.axis.isHorizontal(), "%s has no cardinal direction", this);
        return CardinalDirection.values()[getHorizontalIndex() * 4];
    }

    /**
     * The directions of a plane.
     */
    public enum Plane implements Iterable<Direction> {
        HORIZONTAL;

        private static final List<Direction> HORIZONTALS = List.of(NORTH, EAST, SOUTH, WEST);

        @Override
        public Iterator<Direction> iterator() {
            return HORIZONTALS.iterator();
        }
    }

    // endregion

    /**
     * The position one step from {@code position} in this direction.
     */
    /**
     * The index of a horizontal direction going clockwise from south: south 0, west 1, north 2,
     * east 3; -1 for up and down.
     */
    public int getHorizontalIndex() {
        return switch (this) {
            case SOUTH -> 0;
            case WEST -> 1;
            case NORTH -> 2;
            case EAST -> 3;
            default -> -1;
        };
    }

    public static Direction fromHorizontalIndex(int index) {
        return switch (index & 3) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    /**
     * The horizontal direction a yaw, in degrees, faces.
     */
    public static Direction fromYaw(float yaw) {
        return fromHorizontalIndex((int) Math.floor(yaw / 90.0 + 0.5));
    }

    public Direction rotateClockwise() {
        return fromHorizontalIndex(getHorizontalIndex() + 1);
    }

    public Direction rotateCounterClockwise() {
        return fromHorizontalIndex(getHorizontalIndex() + 3);
    }

    public Vector3i relative(Vector3i position) {
        return position.add(stepX, stepY, stepZ);
    }

    public enum Axis {
        X,
        Y,
        Z;

        public boolean isHorizontal() {
            return this != Y;
        }
    }
}
