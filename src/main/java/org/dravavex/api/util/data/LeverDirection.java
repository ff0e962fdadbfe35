package org.dravavex.api.util.data;

import org.dravavex.api.util.Direction;

/**
 * Where a lever points: a wall lever faces away from its wall, a floor or ceiling lever also keeps
 * the axis it lies along.
 */
public enum LeverDirection {
    DOWN_EAST_WEST(Direction.DOWN),
    EAST(Direction.EAST),
    WEST(Direction.WEST),
    SOUTH(Direction.SOUTH),
    NORTH(Direction.NORTH),
    UP_NORTH_SOUTH(Direction.UP),
    UP_EAST_WEST(Direction.UP),
    DOWN_NORTH_SOUTH(Direction.DOWN);

    private final Direction direction;

    LeverDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    /**
     * The lever facing {@code facing}; for UP and DOWN the horizontal {@code alignment} picks the
     * axis.
     */
    public static LeverDirection forDirection(Direction facing, Direction alignment) {
        boolean eastWest = alignment.getAxis() == Direction.Axis.X;
        return switch (facing) {
            case UP -> eastWest ? UP_EAST_WEST : UP_NORTH_SOUTH;
            case DOWN -> eastWest ? DOWN_EAST_WEST : DOWN_NORTH_SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            case SOUTH -> SOUTH;
            case NORTH -> NORTH;
        };
    }
}
