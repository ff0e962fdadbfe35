package org.dravavex.api.util.data;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.util.Direction;

/**
 * The shape of a rail: two straight lines, four slopes rising towards a face, and four curves.
 * The first six are the shapes of rails that cannot curve.
 */
public enum RailDirection {
    NORTH_SOUTH(null, Direction.NORTH, Direction.SOUTH),
    EAST_WEST(null, Direction.EAST, Direction.WEST),
    ASCENDING_EAST(Direction.EAST, Direction.EAST, Direction.WEST),
    ASCENDING_WEST(Direction.WEST, Direction.EAST, Direction.WEST),
    ASCENDING_NORTH(Direction.NORTH, Direction.NORTH, Direction.SOUTH),
    ASCENDING_SOUTH(Direction.SOUTH, Direction.NORTH, Direction.SOUTH),
    SOUTH_EAST(null, Direction.SOUTH, Direction.EAST),
    SOUTH_WEST(null, Direction.SOUTH, Direction.WEST),
    NORTH_WEST(null, Direction.NORTH, Direction.WEST),
    NORTH_EAST(null, Direction.NORTH, Direction.EAST);

    private final @Nullable Direction ascending;
    private final List<Direction> connections;

    RailDirection(@Nullable Direction ascending, Direction first, Direction second) {
        this.ascending = ascending;
        this.connections = List.of(first, second);
    }

    public @Nullable Direction ascendingDirection() {
        return ascending;
    }

    public List<Direction> connectingDirections() {
        return connections;
    }

    public boolean isStraight() {
        return connections.get(0).getOpposite() == connections.get(1);
    }

    public static RailDirection ascending(Direction direction) {
        for (RailDirection rail : values()) {
            if (rail.ascending == direction) {
                return rail;
            }
        }
        throw new IllegalArgumentException("No rail ascends towards " + direction);
    }

    /**
     * The flat straight rail along the axis of {@code direction}.
     */
    public static RailDirection straight(Direction direction) {
        return direction.getAxis() == Direction.Axis.X ? EAST_WEST : NORTH_SOUTH;
    }

    /**
     * The curve joining the two faces, in either order.
     */
    public static RailDirection curved(Direction first, Direction second) {
        for (RailDirection rail : values()) {
            if (!rail.isStraight() && rail.connections.contains(first) && rail.connections.contains(second)) {
                return rail;
            }
        }
        throw new IllegalArgumentException("No rail curves from " + first + " to " + second);
    }
}
