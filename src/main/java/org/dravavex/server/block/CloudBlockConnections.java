/*
 * Wraps block states in typed block-data views based on which connection traits the state carries.
 * get picks the view from the requested type. A multiple-facing view is backed by an integer
 * bitmask trait (multi-face or vine bits) or by per-face boolean traits. A wall view needs a post
 * trait plus all four wall faces, and a wire view needs a signal trait plus all four wire faces.
 * Each view is a record over one state; its with methods return a new state and leave the view on
 * the old one. faceValue maps a direction to its trait or bit and rejects faces the view does not
 * cover.
 */
package org.dravavex.server.block;

import com.google.common.base.Preconditions;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.data.BlockData;
import org.dravavex.api.block.data.MultipleFacing;
import org.dravavex.api.block.data.RedstoneWire;
import org.dravavex.api.block.data.Wall;
import org.dravavex.api.block.trait.BooleanBlockTrait;
import org.dravavex.api.block.trait.EnumBlockTrait;
import org.dravavex.api.block.trait.IntegerBlockTrait;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.RedstoneSide;
import org.dravavex.api.util.data.WallConnectionType;

/**
 * Exposes the face connection traits of block states as block data views.
 */
@UtilityClass
public final class CloudBlockConnections {

    /**
     * Per-face boolean traits for all six directions; a state may carry only some of them, and the
     * view then covers just those.
     */
    public static final Map<Direction, BooleanBlockTrait> BOOLEAN_FACES = Map.of(
            Direction.DOWN, BlockTraits.CONNECTION_DOWN,
            Direction.UP, BlockTraits.CONNECTION_UP,
            Direction.NORTH, BlockTraits.CONNECTION_NORTH,
            Direction.SOUTH, BlockTraits.CONNECTION_SOUTH,
            Direction.WEST, BlockTraits.CONNECTION_WEST,
            Direction.EAST, BlockTraits.CONNECTION_EAST);
    /**
     * One bit per face in the multi-face mask; DOWN plus NORTH is 0x01 | 0x10 = 0x11.
     */
    public static final Map<Direction, Integer> MULTIFACE_BITS = Map.of(
            Direction.DOWN, 0x01,
            Direction.UP, 0x02,
            Direction.SOUTH, 0x04,
            Direction.WEST, 0x08,
            Direction.NORTH, 0x10,
            Direction.EAST, 0x20);
    /**
     * Vine bits cover only the four horizontal faces, so UP or DOWN on a vine view fail in
     * faceValue.
     */
    public static final Map<Direction, Integer> VINE_BITS = Map.of(
            Direction.SOUTH, 0x01,
            Direction.WEST, 0x02,
            Direction.NORTH, 0x04,
            Direction.EAST, 0x08);
    public static final Map<Direction, EnumBlockTrait<WallConnectionType>> WALL_FACES = Map.of(
            Direction.NORTH, BlockTraits.WALL_CONNECTION_NORTH,
            Direction.SOUTH, BlockTraits.WALL_CONNECTION_SOUTH,
            Direction.WEST, BlockTraits.WALL_CONNECTION_WEST,
            Direction.EAST, BlockTraits.WALL_CONNECTION_EAST);
    public static final Map<Direction, EnumBlockTrait<RedstoneSide>> WIRE_FACES = Map.of(
            Direction.NORTH, BlockTraits.REDSTONE_NORTH,
            Direction.SOUTH, BlockTraits.REDSTONE_SOUTH,
            Direction.WEST, BlockTraits.REDSTONE_WEST,
            Direction.EAST, BlockTraits.REDSTONE_EAST);

    /**
     * Any other requested type, or a state lacking the needed traits, leaves data null, and the
     * cast of null gives an empty Optional.
     */
    public static <D extends BlockData> Optional<D> get(BlockState state, Class<D> dataType) {
        @Nullable Object data = null;
        if (dataType == MultipleFacing.class) {
            data = multipleFacing(state);
        } else if (dataType == Wall.class && state.getTraits().containsKey(BlockTraits.HAS_POST)
                && state.getTraits().keySet().containsAll(WALL_FACES.values())) {
            data = new WallData(state);
        } else if (dataType == RedstoneWire.class && state.getTraits().containsKey(BlockTraits.REDSTONE_SIGNAL)
                && state.getTraits().keySet().containsAll(WIRE_FACES.values())) {
            data = new WireData(state);
        }
        return Optional.ofNullable(dataType.cast(data));
    }

    private static @Nullable MultipleFacing multipleFacing(BlockState state) {
        // The multi-face mask is checked first, then vine bits, and boolean face traits only when
        // neither is present.
        if (state.getTraits().containsKey(BlockTraits.MULTI_FACE_DIRECTION)) {
            return new BitFacesData(state, BlockTraits.MULTI_FACE_DIRECTION, MULTIFACE_BITS);
        }
        if (state.getTraits().containsKey(BlockTraits.VINE_DIRECTION_BITS)) {
            return new BitFacesData(state, BlockTraits.VINE_DIRECTION_BITS, VINE_BITS);
        }
        // Only directions whose boolean trait the state actually carries are kept, so allowed
        // faces follow the state.
        Map<Direction, BooleanBlockTrait> faces = new EnumMap<>(Direction.class);
        for (Map.Entry<Direction, BooleanBlockTrait> face : BOOLEAN_FACES.entrySet()) {
            if (state.getTraits().containsKey(face.getValue())) {
                faces.put(face.getKey(), face.getValue());
            }
        }
        // Null when the state has no face traits of any kind, which makes get return empty.
        return faces.isEmpty() ? null : new BooleanFacesData(state, Map.copyOf(faces));
    }

    private static <T> T faceValue(Map<Direction, T> values, Direction face) {
        T value = values.get(Objects.requireNonNull(face, "face"));
        // An unmapped face throws IllegalArgumentException instead of reading or writing a wrong
        // trait.
        Preconditions.checkArgument(value != null, "Unsupported face: %s", face);
        return value;
    }

    private record BooleanFacesData(BlockState state, Map<Direction, BooleanBlockTrait> faces) implements MultipleFacing {
        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public boolean hasFace(Direction face) {
            return state.ensureTrait(faceValue(faces, face));
        }

        @Override
        public Set<Direction> getFaces() {
            Set<Direction> enabled = EnumSet.noneOf(Direction.class);
            for (Direction face : faces.keySet()) {
                if (hasFace(face)) {
                    enabled.add(face);
                }
            }
            // The result is an immutable snapshot of the faces set at call time.
            return Set.copyOf(enabled);
        }

        @Override
        public Set<Direction> getAllowedFaces() {
            return faces.keySet();
        }

        @Override
        public BlockState withFace(Direction face, boolean enabled) {
            return state.withTrait(faceValue(faces, face), enabled);
        }
    }

    private record BitFacesData(
            BlockState state,
            IntegerBlockTrait trait,
            Map<Direction, Integer> faces
    ) implements MultipleFacing {
        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public boolean hasFace(Direction face) {
            // With a mask of 0x12 (UP and NORTH), NORTH gives 0x12 & 0x10 = 0x10, which is set,
            // while SOUTH gives 0x12 & 0x04 = 0, which is not.
            return (state.<Integer>ensureTrait(trait) & faceValue(faces, face)) != 0;
        }

        @Override
        public Set<Direction> getFaces() {
            Set<Direction> enabled = EnumSet.noneOf(Direction.class);
            for (Direction face : faces.keySet()) {
                if (hasFace(face)) {
                    enabled.add(face);
                }
            }
            return Set.copyOf(enabled);
        }

        @Override
        public Set<Direction> getAllowedFaces() {
            return faces.keySet();
        }

        @Override
        public BlockState withFace(Direction face, boolean enabled) {
            int bit = faceValue(faces, face);
            int current = state.ensureTrait(trait);
            // Other bits are kept: enabling SOUTH on 0x12 gives 0x16, and disabling UP on 0x12
            // gives 0x12 & ~0x02 = 0x10.
            return state.withTrait(trait, enabled ? current | bit : current & ~bit);
        }
    }

    private record WallData(BlockState state) implements Wall {
        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public boolean isUp() {
            return state.ensureTrait(BlockTraits.HAS_POST);
        }

        @Override
        public BlockState withUp(boolean up) {
            return state.withTrait(BlockTraits.HAS_POST, up);
        }

        @Override
        public WallConnectionType getHeight(Direction face) {
            // Only the four horizontal faces in WALL_FACES are accepted; UP and DOWN throw.
            return state.ensureTrait(faceValue(WALL_FACES, face));
        }

        @Override
        public BlockState withHeight(Direction face, WallConnectionType height) {
            return state.withTrait(faceValue(WALL_FACES, face), height);
        }
    }

    private record WireData(BlockState state) implements RedstoneWire {
        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public int getPower() {
            return state.ensureTrait(BlockTraits.REDSTONE_SIGNAL);
        }

        @Override
        public int getMaximumPower() {
            // The maximum comes from the upper end of the signal trait's range rather than a fixed
            // number.
            return BlockTraits.REDSTONE_SIGNAL.getRange().getEnd();
        }

        @Override
        public BlockState withPower(int power) {
            return state.withTrait(BlockTraits.REDSTONE_SIGNAL, power);
        }

        @Override
        public RedstoneSide getFace(Direction face) {
            // Wire faces are limited to the four horizontal directions in WIRE_FACES.
            return state.ensureTrait(faceValue(WIRE_FACES, face));
        }

        @Override
        public BlockState withFace(Direction face, RedstoneSide connection) {
            return state.withTrait(faceValue(WIRE_FACES, face), connection);
        }
    }
}
