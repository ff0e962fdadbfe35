/*
 * Rotates and mirrors block states by applying one of six fixed integer matrices on the horizontal
 * x/z plane to the orientation-bearing traits of a state. The public rotate and mirror methods
 * pick a Transform and hand off to apply. apply first runs each trait through scalar, which
 * handles directions, axes, rotation segments, bitmasks and special-case values, and then remaps
 * per-face connection traits through faces. Every step reads from the untouched original state and
 * writes into an accumulating result, so traits that trade values between faces never read an
 * already-moved value. Crafter orientations are resolved through a pair of static lookup maps
 * built when the class loads.
 */
package org.dravavex.server.block;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.block.trait.EnumBlockTrait;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.BlockMirror;
import org.dravavex.api.util.data.BlockRotation;
import org.dravavex.api.util.data.CardinalDirection;
import org.dravavex.api.util.data.CrafterOrientation;
import org.dravavex.api.util.data.LeverDirection;
import org.dravavex.api.util.data.RailDirection;
import org.dravavex.api.util.data.StairShape;
import org.dravavex.api.util.data.WallConnectionType;

@UtilityClass
public class CloudBlockTransforms {
    /**
     * Cached values() array indexed by the 0..15 segment from Transform.segment, so the lookup
     * depends on the declaration order of CardinalDirection.
     */
    private static final CardinalDirection[] ROTATIONS = CardinalDirection.values();
    /**
     * Per-side moss carpet traits, processed by faces like the connection maps from
     * CloudBlockConnections; every Transform maps a horizontal direction to another horizontal
     * direction, so the target key always exists here.
     */
    private static final Map<Direction, EnumBlockTrait<WallConnectionType>> MOSS_FACES = Map.of(
            Direction.NORTH, BlockTraits.PALE_MOSS_CARPET_SIDE_NORTH,
            Direction.EAST, BlockTraits.PALE_MOSS_CARPET_SIDE_EAST,
            Direction.SOUTH, BlockTraits.PALE_MOSS_CARPET_SIDE_SOUTH,
            Direction.WEST, BlockTraits.PALE_MOSS_CARPET_SIDE_WEST
    );
    /**
     * Each crafter value as a front and top facing pair, so a transform can turn both vectors and
     * look the pair back up.
     */
    private static final Map<CrafterOrientation, Orientation> CRAFTER_ORIENTATIONS = Map.ofEntries(
            Map.entry(CrafterOrientation.DOWN_EAST, new Orientation(Direction.DOWN, Direction.EAST)),
            Map.entry(CrafterOrientation.DOWN_NORTH, new Orientation(Direction.DOWN, Direction.NORTH)),
            Map.entry(CrafterOrientation.DOWN_SOUTH, new Orientation(Direction.DOWN, Direction.SOUTH)),
            Map.entry(CrafterOrientation.DOWN_WEST, new Orientation(Direction.DOWN, Direction.WEST)),
            Map.entry(CrafterOrientation.UP_EAST, new Orientation(Direction.UP, Direction.EAST)),
            Map.entry(CrafterOrientation.UP_NORTH, new Orientation(Direction.UP, Direction.NORTH)),
            Map.entry(CrafterOrientation.UP_SOUTH, new Orientation(Direction.UP, Direction.SOUTH)),
            Map.entry(CrafterOrientation.UP_WEST, new Orientation(Direction.UP, Direction.WEST)),
            Map.entry(CrafterOrientation.WEST_UP, new Orientation(Direction.WEST, Direction.UP)),
            Map.entry(CrafterOrientation.EAST_UP, new Orientation(Direction.EAST, Direction.UP)),
            Map.entry(CrafterOrientation.NORTH_UP, new Orientation(Direction.NORTH, Direction.UP)),
            Map.entry(CrafterOrientation.SOUTH_UP, new Orientation(Direction.SOUTH, Direction.UP))
    );
    /**
     * Must stay declared after CRAFTER_ORIENTATIONS: static fields initialize in textual order,
     * and indexOrientations reads that map.
     */
    private static final Map<Orientation, CrafterOrientation> CRAFTER_VALUES = indexOrientations();

    /**
     * Quarter turns about the vertical axis; a null rotation or state throws NullPointerException
     * carrying the parameter name.
     */
    public static BlockState rotate(BlockState state, BlockRotation rotation) {
        Transform transform = switch (Objects.requireNonNull(rotation, "rotation")) {
            case NONE -> Transform.IDENTITY;
            case CLOCKWISE_90 -> Transform.CLOCKWISE;
            case CLOCKWISE_180 -> Transform.HALF_TURN;
            case COUNTERCLOCKWISE_90 -> Transform.COUNTERCLOCKWISE;
        };
        return apply(Objects.requireNonNull(state, "state"), transform);
    }

    /**
     * FRONT_BACK negates x and LEFT_RIGHT negates z; both are reflections, so stair shapes, door
     * hinges and shelf parts flip as well.
     */
    public static BlockState mirror(BlockState state, BlockMirror mirror) {
        Transform transform = switch (Objects.requireNonNull(mirror, "mirror")) {
            case NONE -> Transform.IDENTITY;
            case FRONT_BACK -> Transform.INVERT_X;
            case LEFT_RIGHT -> Transform.INVERT_Z;
        };
        return apply(Objects.requireNonNull(state, "state"), transform);
    }

    /**
     * The identity transform returns the same instance without touching any trait.
     */
    private static BlockState apply(BlockState original, Transform transform) {
        if (transform == Transform.IDENTITY) {
            return original;
        }

        BlockState result = original;
        for (BlockTrait<?> trait : original.getTraits().keySet()) {
            // original is passed alongside result so every read sees pre-transform values,
            // whatever order the traits come in.
            result = scalar(original, result, trait, transform);
        }
        // The face passes run after the scalar pass and copy each original face value onto the
        // trait of its transformed face; under CLOCKWISE, for example, the north value lands on
        // east.
        result = faces(original, result, CloudBlockConnections.BOOLEAN_FACES, transform);
        result = faces(original, result, CloudBlockConnections.WALL_FACES, transform);
        result = faces(original, result, CloudBlockConnections.WIRE_FACES, transform);
        return faces(original, result, MOSS_FACES, transform);
    }

    private static <T extends Comparable<T>> BlockState scalar(BlockState original,
                                                               BlockState result,
                                                               BlockTrait<T> trait,
                                                               Transform transform) {
        // Any non-identity transform of a state carrying one of these three traits fails, since
        // apply calls scalar for every trait.
        T value = original.ensureTrait(trait);
        if (trait == BlockTraits.JIGSAW_ROTATION || trait == BlockTraits.CHALKBOARD_DIRECTION ||
                trait == BlockTraits.CHEMISTRY_TABLE_DIRECTION) {
            throw new UnsupportedOperationException("Unsupported encoded block orientation: " + trait.getName());
        }

        Comparable<?> mapped;
        if (trait == BlockTraits.MULTI_FACE_DIRECTION) {
            mapped = mask((Integer) value, CloudBlockConnections.MULTIFACE_BITS, transform);
        } else if (trait == BlockTraits.VINE_DIRECTION_BITS) {
            mapped = mask((Integer) value, CloudBlockConnections.VINE_BITS, transform);
        } else if (trait == BlockTraits.HUGE_MUSHROOM_BITS) {
            mapped = mushroom((Integer) value, transform);
        } else if (trait == BlockTraits.CORAL_FAN_DIRECTION && transform.swapsAxes()) {
            // Quarter turns swap 0 and 1; half turns and mirrors leave the value alone.
            mapped = 1 - (Integer) value;
        } else if (trait == BlockTraits.IS_DOOR_HINGE && transform.reflected()) {
            mapped = !((Boolean) value);
        } else if (trait == BlockTraits.POWERED_SHELF_TYPE && transform.reflected()) {
            // Parts 1 and 3 swap, because 4 - 1 = 3 and 4 - 3 = 1; other values are kept.
            int part = (Integer) value;
            mapped = part == 1 || part == 3 ? 4 - part : part;
        } else {
            mapped = orientedValue(value, transform);
        }
        // Unchanged values skip withTrait; the cast throws ClassCastException if a mapping
        // produced a type other than the trait's value class.
        return value.equals(mapped) ? result
                : result.withTrait(trait, trait.getValueClass().cast(mapped));
    }

    private static <T extends Comparable<T>> BlockState faces(BlockState original,
                                                              BlockState result,
                                                              Map<Direction, ? extends BlockTrait<T>> properties,
                                                              Transform transform) {
        // Faces the block lacks are skipped; for present ones the transformed face must also have
        // a trait on this block, otherwise IllegalArgumentException names the block type and
        // source face.
        for (Map.Entry<Direction, ? extends BlockTrait<T>> face : properties.entrySet()) {
            if (!original.getTraits().containsKey(face.getValue())) {
                continue;
            }
            BlockTrait<T> target = properties.get(transform.direction(face.getKey()));
            Preconditions.checkArgument(target != null && original.getTraits().containsKey(target),
                    "Block type %s cannot represent transformed connection %s",
                    original.getType(), face.getKey());
            result = result.withTrait(target, original.ensureTrait(face.getValue()));
        }
        return result;
    }

    /**
     * Builds a new mask from zero, moving each set face bit to the bit of its transformed face, so
     * under CLOCKWISE the north bit becomes the east bit; a transformed face with no entry throws
     * NullPointerException.
     */
    private static int mask(int value, Map<Direction, Integer> bits, Transform transform) {
        int result = 0;
        for (Map.Entry<Direction, Integer> face : bits.entrySet()) {
            if ((value & face.getValue()) != 0) {
                result |= Objects.requireNonNull(bits.get(transform.direction(face.getKey())), "Transformed face bit");
            }
        }
        return result;
    }

    /**
     * Values 1..9 are read as a 3x3 grid, with (value-1)%3 giving x and (value-1)/3 giving z, each
     * shifted to -1..1. For example, 1 is x=-1, z=-1, and CLOCKWISE gives x=1, z=-1, which
     * re-encodes as 0*3+1+2 = 3. Values outside 1..9 come back unchanged.
     */
    private static int mushroom(int value, Transform transform) {
        if (value < 1 || value > 9) {
            return value;
        }
        int x = ((value - 1) % 3) - 1;
        int z = ((value - 1) / 3) - 1;
        return ((transform.z(x, z) + 1) * 3) + transform.x(x, z) + 2;
    }

    /**
     * Type-pattern switch; values of any unlisted type, such as booleans or integers, are returned
     * as they are.
     */
    private static Comparable<?> orientedValue(Comparable<?> value, Transform transform) {
        return switch (value) {
            case Direction direction -> transform.direction(direction);
            case Direction.Axis axis -> axis(axis, transform);
            case CardinalDirection rotation -> ROTATIONS[transform.segment(rotation.ordinal())];
            case LeverDirection lever -> lever(lever, transform);
            case CrafterOrientation orientation -> crafter(orientation, transform);
            case RailDirection rail -> rail(rail, transform);
            case StairShape shape -> transform.reflected() ? reflectedStair(shape) : shape;
            default -> value;
        };
    }

    /**
     * Only quarter turns exchange X and Z, and Y never changes.
     */
    private static Direction.Axis axis(Direction.Axis axis, Transform transform) {
        if (!transform.swapsAxes() || axis == Direction.Axis.Y) {
            return axis;
        }
        return axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    /**
     * Up and down levers encode their horizontal alignment in the constant, represented here by
     * EAST or NORTH; other levers use their own direction. Both the direction and the alignment
     * are transformed before the lookup.
     */
    private static LeverDirection lever(LeverDirection lever, Transform transform) {
        Direction alignment = switch (lever) {
            case UP_EAST_WEST, DOWN_EAST_WEST -> Direction.EAST;
            case UP_NORTH_SOUTH, DOWN_NORTH_SOUTH -> Direction.NORTH;
            default -> lever.getDirection();
        };
        return LeverDirection.forDirection(
                transform.direction(lever.getDirection()),
                transform.direction(alignment));
    }

    /**
     * For example, DOWN_EAST under CLOCKWISE keeps front DOWN and turns top EAST to SOUTH, giving
     * DOWN_SOUTH; a pair with no constant throws NullPointerException.
     */
    private static CrafterOrientation crafter(CrafterOrientation value, Transform transform) {
        Orientation original = Objects.requireNonNull(CRAFTER_ORIENTATIONS.get(value), "Crafter orientation");
        Orientation mapped = new Orientation(
                transform.direction(original.front()),
                transform.direction(original.top()));
        return Objects.requireNonNull(CRAFTER_VALUES.get(mapped), "Transformed crafter orientation");
    }

    /**
     * Ascending rails transform only their slope direction; flat rails transform one connection if
     * straight, or both if curved.
     */
    private static RailDirection rail(RailDirection value, Transform transform) {
        Direction ascending = value.ascendingDirection();
        if (ascending != null) {
            return RailDirection.ascending(transform.direction(ascending));
        }
        Direction first = transform.direction(value.connectingDirections().getFirst());
        if (value.isStraight()) {
            return RailDirection.straight(first);
        }
        Direction second = transform.direction(value.connectingDirections().get(1));
        return RailDirection.curved(first, second);
    }

    /**
     * Reflection trades left and right; rotations never reach here, so they keep the shape.
     */
    private static StairShape reflectedStair(StairShape shape) {
        return switch (shape) {
            case STRAIGHT -> StairShape.STRAIGHT;
            case INNER_LEFT -> StairShape.INNER_RIGHT;
            case INNER_RIGHT -> StairShape.INNER_LEFT;
            case OUTER_LEFT -> StairShape.OUTER_RIGHT;
            case OUTER_RIGHT -> StairShape.OUTER_LEFT;
        };
    }

    /**
     * Inverts the crafter map; the twelve pairs are distinct, so no entry is overwritten, and
     * copyOf makes the result immutable.
     */
    private static Map<Orientation, CrafterOrientation> indexOrientations() {
        Map<Orientation, CrafterOrientation> values = new HashMap<>();
        CRAFTER_ORIENTATIONS.forEach((value, orientation) -> values.put(orientation, value));
        return Map.copyOf(values);
    }

    /**
     * Each constant is a matrix mapping a step (x, z) to (xx*x + xz*z, zx*x + zz*z), plus
     * segmentOffset, which is the turn in sixteenths used for rotation segments.
     */
    private enum Transform {
        IDENTITY(1, 0, 0, 1, 0),
        /**
         * CLOCKWISE sends (x, z) to (-z, x), so north (0, -1) becomes (1, 0), which is east.
         */
        CLOCKWISE(0, -1, 1, 0, 4),
        HALF_TURN(-1, 0, 0, -1, 8),
        COUNTERCLOCKWISE(0, 1, -1, 0, 12),
        /**
         * INVERT_X negates x, swapping east and west; INVERT_Z negates z and adds 8 to the negated
         * segment.
         */
        INVERT_X(-1, 0, 0, 1, 0),
        INVERT_Z(1, 0, 0, -1, 8);

        private final int xx;
        private final int xz;
        private final int zx;
        private final int zz;
        private final int segmentOffset;

        Transform(int xx, int xz, int zx, int zz, int segmentOffset) {
            this.xx = xx;
            this.xz = xz;
            this.zx = zx;
            this.zz = zz;
            this.segmentOffset = segmentOffset;
        }

        private int x(int x, int z) {
            return this.xx * x + this.xz * z;
        }

        private int z(int x, int z) {
            return this.zx * x + this.zz * z;
        }

        /**
         * A negative determinant marks a reflection, which is true only for INVERT_X and INVERT_Z.
         */
        private boolean reflected() {
            return this.xx * this.zz - this.xz * this.zx < 0;
        }

        /**
         * xx is zero only for CLOCKWISE and COUNTERCLOCKWISE.
         */
        private boolean swapsAxes() {
            return this.xx == 0;
        }

        /**
         * Reflections negate the segment before adding the offset, and the result is masked to
         * 0..15: INVERT_X maps 4 to -4 & 0xF = 12, and CLOCKWISE maps 14 to 18 & 0xF = 2.
         */
        private int segment(int segment) {
            return (this.segmentOffset + (this.reflected() ? -segment : segment)) & 0xF;
        }

        /**
         * UP and DOWN pass through; each matrix only permutes and negates axes, so a horizontal
         * step keeps exactly one nonzero component.
         */
        private Direction direction(Direction direction) {
            if (direction.getAxis() == Direction.Axis.Y) {
                return direction;
            }
            int x = this.x(direction.getStepX(), direction.getStepZ());
            int z = this.z(direction.getStepX(), direction.getStepZ());
            if (x != 0) {
                return x > 0 ? Direction.EAST : Direction.WEST;
            }
            return z > 0 ? Direction.SOUTH : Direction.NORTH;
        }
    }

    /**
     * Record equality by components makes this usable as a key in CRAFTER_VALUES.
     */
    private record Orientation(Direction front, Direction top) {
    }
}
