/*
 * Builds typed views of a block state's traits on request: slab, stairs, rail, scaffolding,
 * bisected halves and face attachment. get looks at the requested interface and at the traits or
 * type of the state, wraps the state in the matching small record, and returns it cast to that
 * interface, or empty when nothing fits. Each record reads values with ensureTrait and answers
 * every change with a BlockState returned by withTrait or built from another type's default state,
 * while the wrapped state field is left as it was.
 */
package org.dravavex.server.block;

import static java.util.Objects.requireNonNull;

import java.util.Optional;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.data.Bisected;
import org.dravavex.api.block.data.BlockData;
import org.dravavex.api.block.data.Directional;
import org.dravavex.api.block.data.FaceAttachable;
import org.dravavex.api.block.data.Rail;
import org.dravavex.api.block.data.Scaffolding;
import org.dravavex.api.block.data.Slab;
import org.dravavex.api.block.data.Stairs;
import org.dravavex.api.block.trait.BooleanBlockTrait;
import org.dravavex.api.block.trait.EnumBlockTrait;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.AttachedFace;
import org.dravavex.api.util.data.AttachmentType;
import org.dravavex.api.util.data.BlockHalf;
import org.dravavex.api.util.data.LeverDirection;
import org.dravavex.api.util.data.RailDirection;
import org.dravavex.api.util.data.SeaGrassType;
import org.dravavex.api.util.data.SlabSlot;
import org.dravavex.api.util.data.SlabType;
import org.dravavex.api.util.data.StairShape;

/**
 * Holder of static lookups only; the private constructor below rejects instantiation.
 */
public final class CloudBlockStructureData {

    /**
     * dataType is compared with ==, so only the exact interface classes listed here match; any
     * other class, including a subtype, falls through and yields an empty result. Within each
     * branch the trait checks decide which record is built, and their order matters when a state
     * carries more than one candidate trait.
     */
    public static <D extends BlockData> Optional<D> get(BlockState state, Class<D> dataType) {
        @Nullable Object data = null;
        // Slab views need a CloudBlockType with a non-null slab family; other block types give an
        // empty result even when they carry a slot trait.
        if (dataType == Slab.class && state.getType() instanceof CloudBlockType type) {
            SlabFamily family = type.getSlabFamily();
            if (family != null) {
                data = new SlabData(state, family);
            }
        } else if (dataType == Stairs.class
                && state.getTraits().containsKey(BlockTraits.STAIR_SHAPE)
                && state.getTraits().containsKey(BlockTraits.IS_UPSIDE_DOWN)
                && state.getData(Directional.class).isPresent()) {
            // The Directional check here is what lets StairData.directional call orElseThrow later
            // without failing.
            data = new StairData(state);
        } else if (dataType == Rail.class) {
            // RAIL_DIRECTION is tested first, so a state holding both rail traits is read and
            // written through it.
            if (state.getTraits().containsKey(BlockTraits.RAIL_DIRECTION)) {
                data = new RailData(state, BlockTraits.RAIL_DIRECTION);
            } else if (state.getTraits().containsKey(BlockTraits.SIMPLE_RAIL_DIRECTION)) {
                data = new RailData(state, BlockTraits.SIMPLE_RAIL_DIRECTION);
            }
        } else if (dataType == Scaffolding.class && state.getType() == BlockTypes.SCAFFOLDING) {
            data = new ScaffoldingData(state);
        } else if (dataType == Bisected.class) {
            // May be null when no half-carrying trait fits, which leads to an empty result below.
            data = bisected(state);
        } else if (dataType == FaceAttachable.class) {
            // Pick the implementation matching the trait that stores the block's attachment
            if (state.getTraits().containsKey(BlockTraits.LEVER_DIRECTION)) {
                // Levers are tested first, so a state with both LEVER_DIRECTION and ATTACHMENT
                // uses the lever mapping.
                data = new LeverAttachmentData(state);
            } else if (state.getTraits().containsKey(BlockTraits.ATTACHMENT)) {
                data = new AttachmentData(state);
            } else if (state.getTraits().containsKey(BlockTraits.IS_BUTTON_PRESSED)
                    && state.getTraits().containsKey(BlockTraits.FACING_DIRECTION)) {
                // A button view needs both traits; either one alone gives no FaceAttachable view.
                data = new ButtonAttachmentData(state);
            }
        }
        // Class.cast passes null through, so every unmatched case becomes Optional.empty rather
        // than throwing.
        return Optional.ofNullable(dataType.cast(data));
    }

    /**
     * Picks the first boolean trait present, IS_UPPER_BLOCK before IS_UPSIDE_DOWN, so a stair
     * state asked for Bisected is read through its upside-down flag.
     */
    private static @Nullable Bisected bisected(BlockState state) {
        if (state.getTraits().containsKey(BlockTraits.IS_UPPER_BLOCK)) {
            return new HalfData(state, BlockTraits.IS_UPPER_BLOCK);
        }
        if (state.getTraits().containsKey(BlockTraits.IS_UPSIDE_DOWN)) {
            return new HalfData(state, BlockTraits.IS_UPSIDE_DOWN);
        }
        // Sea grass in its DEFAULT value is given no Bisected view; only the other values get one.
        if (state.getTraits().containsKey(BlockTraits.SEA_GRASS_TYPE)
                && state.ensureTrait(BlockTraits.SEA_GRASS_TYPE) != SeaGrassType.DEFAULT) {
            return new SeagrassHalfData(state);
        }
        return null;
    }

    /**
     * The family ties a single slab type to its doubled type so conversions can switch between
     * them.
     */
    private record SlabData(BlockState state, SlabFamily family) implements Slab {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public SlabType getType() {
            // Type identity is checked before the slot trait, so a doubled state reports DOUBLE
            // whatever its SLAB_SLOT holds.
            if (this.state.getType() == this.family.doubled()) {
                return SlabType.DOUBLE;
            }
            return this.state.ensureTrait(BlockTraits.SLAB_SLOT) == SlabSlot.TOP ? SlabType.TOP : SlabType.BOTTOM;
        }

        @Override
        public BlockState withType(SlabType type) {
            requireNonNull(type, "type");
            // Returning the same state when nothing changes avoids rebuilding it from a default
            // state.
            if (this.getType() == type) return this.state;
            // Example: a BOTTOM slab asked for TOP builds single().getDefaultState(), copies the
            // current traits onto it, then sets SLAB_SLOT to TOP; asked for DOUBLE it starts from
            // doubled() and sets SLAB_SLOT to BOTTOM, since only TOP maps to the TOP slot.
            BlockState target = (type == SlabType.DOUBLE ? this.family.doubled() : this.family.single())
                    .getDefaultState()
                    .copyTraits(this.state);
            return target.withTrait(BlockTraits.SLAB_SLOT, type == SlabType.TOP ? SlabSlot.TOP : SlabSlot.BOTTOM);
        }
    }

    /**
     * upper is whichever boolean trait get found; true reads as TOP and TOP writes true.
     */
    private record HalfData(BlockState state, BooleanBlockTrait upper) implements Bisected {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public BlockHalf getHalf() {
            return this.state.ensureTrait(this.upper) ? BlockHalf.TOP : BlockHalf.BOTTOM;
        }

        @Override
        public BlockState withHalf(BlockHalf half) {
            return this.state.withTrait(this.upper, requireNonNull(half, "half") == BlockHalf.TOP);
        }
    }

    private record SeagrassHalfData(BlockState state) implements Bisected {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public BlockHalf getHalf() {
            // Any value other than DOUBLE_TOP, including DEFAULT, reads as BOTTOM.
            return this.state.ensureTrait(BlockTraits.SEA_GRASS_TYPE) == SeaGrassType.DOUBLE_TOP
                    ? BlockHalf.TOP : BlockHalf.BOTTOM;
        }

        @Override
        public BlockState withHalf(BlockHalf half) {
            // Always writes one of the two double values, so a state holding DEFAULT leaves that
            // value once a half is set.
            SeaGrassType value = requireNonNull(half, "half") == BlockHalf.TOP
                    ? SeaGrassType.DOUBLE_TOP
                    : SeaGrassType.DOUBLE_BOTTOM;
            return this.state.withTrait(BlockTraits.SEA_GRASS_TYPE, value);
        }
    }

    /**
     * Facing is delegated to the Directional view of the same state, while half and shape are read
     * from IS_UPSIDE_DOWN and STAIR_SHAPE directly.
     */
    private record StairData(BlockState state) implements Stairs {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public Direction getFacing() {
            return this.directional().getFacing();
        }

        @Override
        public Set<Direction> getFaces() {
            return this.directional().getFaces();
        }

        @Override
        public BlockState withFacing(Direction facing) {
            return this.directional().withFacing(facing);
        }

        @Override
        public BlockHalf getHalf() {
            return this.state.ensureTrait(BlockTraits.IS_UPSIDE_DOWN) ? BlockHalf.TOP : BlockHalf.BOTTOM;
        }

        @Override
        public BlockState withHalf(BlockHalf half) {
            return this.state.withTrait(BlockTraits.IS_UPSIDE_DOWN, requireNonNull(half, "half") == BlockHalf.TOP);
        }

        @Override
        public StairShape getShape() {
            return this.state.ensureTrait(BlockTraits.STAIR_SHAPE);
        }

        @Override
        public BlockState withShape(StairShape shape) {
            return this.state.withTrait(BlockTraits.STAIR_SHAPE, shape);
        }

        private Directional directional() {
            // orElseThrow would throw NoSuchElementException if the view were missing; get builds
            // StairData only after checking it is present.
            return this.state.getData(Directional.class).orElseThrow();
        }
    }

    private record RailData(BlockState state, EnumBlockTrait<RailDirection> trait) implements Rail {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public RailDirection getShape() {
            return this.state.ensureTrait(this.trait);
        }

        @Override
        public Set<RailDirection> getShapes() {
            // Set.copyOf yields an unmodifiable set, so callers cannot alter the trait's values
            // through it.
            return Set.copyOf(this.trait.getPossibleValues());
        }

        @Override
        public BlockState withShape(RailDirection shape) {
            return this.state.withTrait(this.trait, shape);
        }
    }

    private record ScaffoldingData(BlockState state) implements Scaffolding {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public int getDistance() {
            return this.state.ensureTrait(BlockTraits.STABILITY);
        }

        @Override
        public int getMaximumDistance() {
            // The maximum is the upper end of the STABILITY trait's range, not a value stored in
            // the state.
            return BlockTraits.STABILITY.getRange().getEnd();
        }

        @Override
        public BlockState withDistance(int distance) {
            // The distance goes straight to withTrait; values outside the trait's range are left
            // to it.
            return this.state.withTrait(BlockTraits.STABILITY, distance);
        }
    }

    private record ButtonAttachmentData(BlockState state) implements FaceAttachable {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public AttachedFace getAttachedFace() {
            // UP facing maps to FLOOR and DOWN to CEILING; the four horizontal facings all count
            // as WALL.
            return switch (this.state.ensureTrait(BlockTraits.FACING_DIRECTION)) {
                case UP -> AttachedFace.FLOOR;
                case DOWN -> AttachedFace.CEILING;
                default -> AttachedFace.WALL;
            };
        }

        @Override
        public BlockState withAttachedFace(AttachedFace face) {
            // The early return keeps a wall button's existing horizontal facing; moving to WALL
            // from floor or ceiling always picks NORTH.
            if (this.getAttachedFace() == requireNonNull(face, "face")) return this.state;
            Direction facing = switch (face) {
                case FLOOR -> Direction.UP;
                case CEILING -> Direction.DOWN;
                case WALL -> Direction.NORTH;
            };
            return this.state.withTrait(BlockTraits.FACING_DIRECTION, facing);
        }
    }

    private record LeverAttachmentData(BlockState state) implements FaceAttachable {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public AttachedFace getAttachedFace() {
            // The lever value is reduced to its Direction, so both UP values read as FLOOR and
            // both DOWN values as CEILING.
            return switch (this.state.ensureTrait(BlockTraits.LEVER_DIRECTION).getDirection()) {
                case UP -> AttachedFace.FLOOR;
                case DOWN -> AttachedFace.CEILING;
                default -> AttachedFace.WALL;
            };
        }

        @Override
        public BlockState withAttachedFace(AttachedFace attachedFace) {
            if (this.getAttachedFace() == requireNonNull(attachedFace, "face")) return this.state;
            LeverDirection current = this.state.ensureTrait(BlockTraits.LEVER_DIRECTION);
            // The alignment keeps the lever's horizontal axis across the move: floor and ceiling
            // values map to EAST or NORTH, while wall values keep their own direction.
            Direction alignment = switch (current) {
                case UP_EAST_WEST, DOWN_EAST_WEST -> Direction.EAST;
                case UP_NORTH_SOUTH, DOWN_NORTH_SOUTH -> Direction.NORTH;
                default -> current.getDirection();
            };
            Direction targetDirection = switch (attachedFace) {
                case FLOOR -> Direction.UP;
                case CEILING -> Direction.DOWN;
                case WALL -> alignment;
            };
            // Example: UP_EAST_WEST moved to WALL gives alignment EAST and target EAST; a wall
            // lever facing SOUTH moved to FLOOR gives target UP with alignment SOUTH.
            LeverDirection leverDirection = LeverDirection.forDirection(targetDirection, alignment);
            return this.state.withTrait(BlockTraits.LEVER_DIRECTION, leverDirection);
        }
    }

    private record AttachmentData(BlockState state) implements FaceAttachable {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public AttachedFace getAttachedFace() {
            return switch (this.state.ensureTrait(BlockTraits.ATTACHMENT)) {
                case STANDING -> AttachedFace.FLOOR;
                case HANGING -> AttachedFace.CEILING;
                // MULTIPLE also reads as WALL, so asking for WALL leaves it unchanged through the
                // early return below, while another face overwrites it.
                case SIDE, MULTIPLE -> AttachedFace.WALL;
            };
        }

        @Override
        public BlockState withAttachedFace(AttachedFace face) {
            if (this.getAttachedFace() == requireNonNull(face, "face")) return this.state;
            AttachmentType attachment = switch (face) {
                case FLOOR -> AttachmentType.STANDING;
                case CEILING -> AttachmentType.HANGING;
                // WALL is always written as SIDE, never MULTIPLE.
                case WALL -> AttachmentType.SIDE;
            };
            return this.state.withTrait(BlockTraits.ATTACHMENT, attachment);
        }
    }

    private CloudBlockStructureData() {
        // Throwing here makes even reflective construction fail.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
