/*
 * Resolves a requested BlockData interface to a view record that reads and writes one BlockState's
 * traits, and returns a view only when the state carries every trait that view needs. A static
 * registry, built once when the class initializes, keys each view definition by its interface. get
 * looks up the definition, and the definition checks trait presence, plus Powerable data for
 * Powerable types, before calling the record's constructor. Each record wraps one state: getters
 * read traits through ensureTrait, and with-methods return whatever withTrait produces. Facing
 * logic is shared through two interfaces: one stores facing in CARDINAL_DIRECTION, the other
 * stores a Direction in DIRECTION limited to the four horizontal faces.
 */
package org.dravavex.server.block;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.data.Bed;
import org.dravavex.api.block.data.Beehive;
import org.dravavex.api.block.data.BlockData;
import org.dravavex.api.block.data.Cake;
import org.dravavex.api.block.data.ChiseledBookshelf;
import org.dravavex.api.block.data.Comparator;
import org.dravavex.api.block.data.Directional;
import org.dravavex.api.block.data.Door;
import org.dravavex.api.block.data.Farmland;
import org.dravavex.api.block.data.Powerable;
import org.dravavex.api.block.data.Repeater;
import org.dravavex.api.block.data.TrapDoor;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.BedPart;
import org.dravavex.api.util.data.BlockHalf;
import org.dravavex.api.util.data.CardinalDirection;
import org.dravavex.api.util.data.ComparatorMode;
import org.dravavex.api.util.data.DoorHinge;

/**
 * Resolves block-specific data views from explicit block traits.
 */
@UtilityClass
public final class CloudBlockTypeData {

    /**
     * Slot count for chiseled bookshelves; slotBit maps slot n to bit n of BOOKS_STORED, so slots
     * 0..5 use bits 0..5.
     */
    private static final int BOOKSHELF_SLOTS = 6;
    /**
     * The four horizontal faces a facing view accepts; the keys are the Direction set that
     * getFaces reports, and the values are what cardinal-facing views write to CARDINAL_DIRECTION.
     */
    private static final Map<Direction, CardinalDirection> CARDINAL_FACES = Map.of(
            Direction.NORTH, CardinalDirection.NORTH,
            Direction.SOUTH, CardinalDirection.SOUTH,
            Direction.WEST, CardinalDirection.WEST,
            Direction.EAST, CardinalDirection.EAST
    );

    /**
     * Each entry lists the traits create requires before it builds the record; indexViews throws
     * IllegalArgumentException on a repeated interface, so registering a second view for the same
     * type fails class initialization.
     */
    private static final Map<Class<? extends BlockData>, ViewDefinition<?>> VIEWS = indexViews(List.of(
            view(Door.class, DoorData::new, BlockTraits.CARDINAL_DIRECTION, BlockTraits.IS_DOOR_HINGE,
                    BlockTraits.IS_OPEN, BlockTraits.IS_UPPER_BLOCK),
            view(TrapDoor.class, TrapDoorData::new, BlockTraits.DIRECTION,
                    BlockTraits.IS_OPEN, BlockTraits.IS_UPSIDE_DOWN),
            view(Bed.class, BedData::new, BlockTraits.DIRECTION,
                    BlockTraits.IS_HEAD_PIECE, BlockTraits.IS_OCCUPIED),
            view(Repeater.class, RepeaterData::new, BlockTraits.CARDINAL_DIRECTION,
                    BlockTraits.REPEATER_DELAY),
            view(Comparator.class, ComparatorData::new, BlockTraits.CARDINAL_DIRECTION,
                    BlockTraits.IS_OUTPUT_LIT, BlockTraits.IS_OUTPUT_SUBTRACT),
            view(Farmland.class, FarmlandData::new, BlockTraits.MOISTURIZED_AMOUNT),
            view(Cake.class, CakeData::new, BlockTraits.BITE_COUNTER),
            view(Beehive.class, BeehiveData::new, BlockTraits.DIRECTION, BlockTraits.HONEY_LEVEL),
            view(ChiseledBookshelf.class, BookshelfData::new, BlockTraits.DIRECTION,
                    BlockTraits.BOOKS_STORED)
    ));

    /**
     * Lookup is by exact class, so an unregistered type, including a shared super-interface such
     * as Directional, yields empty, as does a state missing a required trait; the cast cannot fail
     * because each definition is stored under its own type.
     */
    public static <D extends BlockData> Optional<D> get(BlockState state, Class<D> dataType) {
        ViewDefinition<?> definition = VIEWS.get(dataType);
        if (definition == null) {
            return Optional.empty();
        }

        return definition.create(state).map(dataType::cast);
    }

    /**
     * Set.of throws if a trait is listed twice or is null, so such a mistake surfaces when the
     * registry is built, not at lookup.
     */
    private static <D extends BlockData> ViewDefinition<D> view(
            Class<D> type,
            Function<BlockState, D> factory,
            BlockTrait<?>... traits
    ) {
        return new ViewDefinition<>(type, Set.of(traits), factory);
    }

    private static Map<Class<? extends BlockData>, ViewDefinition<?>> indexViews(List<ViewDefinition<?>> definitions) {
        Map<Class<? extends BlockData>, ViewDefinition<?>> views = new HashMap<>();
        for (ViewDefinition<?> definition : definitions) {
            // putIfAbsent returns the earlier definition when the key is taken, so a non-null
            // result means two views claim the same interface.
            Preconditions.checkArgument(views.putIfAbsent(definition.type(), definition) == null,
                    "Duplicate block data view: %s", definition.type());
        }
        // Map.copyOf gives the registry an unmodifiable copy, so nothing can add views after
        // initialization.
        return Map.copyOf(views);
    }

    /**
     * Binds a view interface to the traits it reads and the constructor that wraps a state as that
     * view.
     */
    private record ViewDefinition<D extends BlockData>(
            Class<D> type,
            Set<BlockTrait<?>> traits,
            Function<BlockState, D> factory
    ) {
        private Optional<D> create(BlockState state) {
            // Checking every key up front returns empty instead of letting a later ensureTrait
            // call in the record fail on a missing trait.
            if (!state.getTraits().keySet().containsAll(traits)) {
                return Optional.empty();
            }

            // For view types assignable to Powerable, the state must also provide Powerable data,
            // because the records' isPowered and withPowered call orElseThrow on it.
            if (Powerable.class.isAssignableFrom(type) && state.getData(Powerable.class).isEmpty()) {
                return Optional.empty();
            }

            return Optional.of(factory.apply(state));
        }
    }

    /**
     * Facing stored as a CardinalDirection in CARDINAL_DIRECTION and converted with toDirection on
     * read; door, repeater and comparator views use it.
     */
    private interface CardinalFacingView extends Directional {

        @Override
        default Direction getFacing() {
            return getState().ensureTrait(BlockTraits.CARDINAL_DIRECTION).toDirection();
        }

        @Override
        default Set<Direction> getFaces() {
            return CARDINAL_FACES.keySet();
        }

        @Override
        default BlockState withFacing(Direction facing) {
            // CARDINAL_FACES has no entry for UP or DOWN, so get returns null and checkArgument
            // rejects it; a null facing throws NullPointerException before the lookup.
            CardinalDirection value = CARDINAL_FACES.get(Objects.requireNonNull(facing, "facing"));
            Preconditions.checkArgument(value != null, "Unsupported facing: %s", facing);
            return getState().withTrait(BlockTraits.CARDINAL_DIRECTION, value);
        }
    }

    /**
     * Facing stored directly as a Direction in DIRECTION; trapdoor, bed, beehive and bookshelf
     * views use it, and getFacing returns the stored value without checking that it is horizontal.
     */
    private interface HorizontalFacingView extends Directional {

        @Override
        default Direction getFacing() {
            return getState().ensureTrait(BlockTraits.DIRECTION);
        }

        @Override
        default Set<Direction> getFaces() {
            return CARDINAL_FACES.keySet();
        }

        @Override
        default BlockState withFacing(Direction facing) {
            // Rejecting UP and DOWN keeps written values within the four faces that getFaces
            // reports.
            Preconditions.checkArgument(CARDINAL_FACES.containsKey(Objects.requireNonNull(facing, "facing")),
                    "Unsupported facing: %s", facing);
            return getState().withTrait(BlockTraits.DIRECTION, facing);
        }
    }

    /**
     * Hinge RIGHT is stored as IS_DOOR_HINGE true and LEFT as false; half TOP is stored as
     * IS_UPPER_BLOCK true.
     */
    private record DoorData(BlockState state) implements Door, CardinalFacingView {

        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public DoorHinge getHinge() {
            return state.ensureTrait(BlockTraits.IS_DOOR_HINGE) ? DoorHinge.RIGHT : DoorHinge.LEFT;
        }

        @Override
        public BlockState withHinge(DoorHinge hinge) {
            return state.withTrait(BlockTraits.IS_DOOR_HINGE, Objects.requireNonNull(hinge, "hinge") == DoorHinge.RIGHT);
        }

        @Override
        public BlockHalf getHalf() {
            return state.ensureTrait(BlockTraits.IS_UPPER_BLOCK) ? BlockHalf.TOP : BlockHalf.BOTTOM;
        }

        @Override
        public BlockState withHalf(BlockHalf half) {
            return state.withTrait(BlockTraits.IS_UPPER_BLOCK, Objects.requireNonNull(half, "half") == BlockHalf.TOP);
        }

        @Override
        public boolean isOpen() {
            return state.ensureTrait(BlockTraits.IS_OPEN);
        }

        @Override
        public BlockState withOpen(boolean open) {
            return state.withTrait(BlockTraits.IS_OPEN, open);
        }
    }

    /**
     * Half TOP maps to IS_UPSIDE_DOWN true and BOTTOM to false.
     */
    private record TrapDoorData(BlockState state) implements TrapDoor, HorizontalFacingView {

        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public BlockHalf getHalf() {
            return state.ensureTrait(BlockTraits.IS_UPSIDE_DOWN) ? BlockHalf.TOP : BlockHalf.BOTTOM;
        }

        @Override
        public BlockState withHalf(BlockHalf half) {
            return state.withTrait(BlockTraits.IS_UPSIDE_DOWN, Objects.requireNonNull(half, "half") == BlockHalf.TOP);
        }

        @Override
        public boolean isOpen() {
            return state.ensureTrait(BlockTraits.IS_OPEN);
        }

        @Override
        public BlockState withOpen(boolean open) {
            return state.withTrait(BlockTraits.IS_OPEN, open);
        }
    }

    /**
     * Part HEAD is stored as IS_HEAD_PIECE true and FOOT as false.
     */
    private record BedData(BlockState state) implements Bed, HorizontalFacingView {

        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public BedPart getPart() {
            return state.ensureTrait(BlockTraits.IS_HEAD_PIECE) ? BedPart.HEAD : BedPart.FOOT;
        }

        @Override
        public BlockState withPart(BedPart part) {
            return state.withTrait(BlockTraits.IS_HEAD_PIECE, Objects.requireNonNull(part, "part") == BedPart.HEAD);
        }

        @Override
        public boolean isOccupied() {
            return state.ensureTrait(BlockTraits.IS_OCCUPIED);
        }

        @Override
        public BlockState withOccupied(boolean occupied) {
            return state.withTrait(BlockTraits.IS_OCCUPIED, occupied);
        }
    }

    private record RepeaterData(BlockState state) implements Repeater, CardinalFacingView {

        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public int getDelay() {
            // The trait holds the delay minus one, so a stored 0 reads as delay 1.
            return state.ensureTrait(BlockTraits.REPEATER_DELAY) + 1;
        }

        @Override
        public int getMinimumDelay() {
            // Both bounds are the trait's range shifted up by one; a range of 0..3 would give
            // delays 1..4.
            return BlockTraits.REPEATER_DELAY.getRange().getStart() + 1;
        }

        @Override
        public int getMaximumDelay() {
            return BlockTraits.REPEATER_DELAY.getRange().getEnd() + 1;
        }

        @Override
        public BlockState withDelay(int delay) {
            Preconditions.checkArgument(delay >= getMinimumDelay() && delay <= getMaximumDelay(),
                    "Unsupported repeater delay: %s", delay);
            // A delay of 2 is stored as 1, which undoes the shift getDelay applies.
            return state.withTrait(BlockTraits.REPEATER_DELAY, delay - 1);
        }

        @Override
        public boolean isPowered() {
            // Powered state lives outside this record's traits; create has already confirmed the
            // Powerable data exists, so orElseThrow succeeds for views obtained through get.
            return state.getData(Powerable.class).orElseThrow().isPowered();
        }

        @Override
        public BlockState withPowered(boolean powered) {
            return state.getData(Powerable.class).orElseThrow().withPowered(powered);
        }
    }

    private record ComparatorData(BlockState state) implements Comparator, CardinalFacingView {

        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public ComparatorMode getMode() {
            // IS_OUTPUT_SUBTRACT true means SUBTRACT mode; IS_OUTPUT_LIT is required by the
            // registry but not read here.
            return state.ensureTrait(BlockTraits.IS_OUTPUT_SUBTRACT) ? ComparatorMode.SUBTRACT : ComparatorMode.COMPARE;
        }

        @Override
        public BlockState withMode(ComparatorMode mode) {
            return state.withTrait(BlockTraits.IS_OUTPUT_SUBTRACT,
                    Objects.requireNonNull(mode, "mode") == ComparatorMode.SUBTRACT);
        }

        @Override
        public boolean isPowered() {
            return state.getData(Powerable.class).orElseThrow().isPowered();
        }

        @Override
        public BlockState withPowered(boolean powered) {
            return state.getData(Powerable.class).orElseThrow().withPowered(powered);
        }
    }

    private record FarmlandData(BlockState state) implements Farmland {

        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public int getMoisture() {
            return state.ensureTrait(BlockTraits.MOISTURIZED_AMOUNT);
        }

        @Override
        public int getMaximumMoisture() {
            // The maximum comes from the trait's range end; withMoisture passes its argument
            // straight to withTrait with no range check here.
            return BlockTraits.MOISTURIZED_AMOUNT.getRange().getEnd();
        }

        @Override
        public BlockState withMoisture(int moisture) {
            return state.withTrait(BlockTraits.MOISTURIZED_AMOUNT, moisture);
        }
    }

    private record CakeData(BlockState state) implements Cake {

        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public int getBites() {
            return state.ensureTrait(BlockTraits.BITE_COUNTER);
        }

        @Override
        public int getMaximumBites() {
            // Like moisture, bites are bounded by the trait's range end and written unchecked by
            // withBites.
            return BlockTraits.BITE_COUNTER.getRange().getEnd();
        }

        @Override
        public BlockState withBites(int bites) {
            return state.withTrait(BlockTraits.BITE_COUNTER, bites);
        }
    }

    private record BeehiveData(BlockState state) implements Beehive, HorizontalFacingView {

        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public int getHoneyLevel() {
            return state.ensureTrait(BlockTraits.HONEY_LEVEL);
        }

        @Override
        public int getMaximumHoneyLevel() {
            return BlockTraits.HONEY_LEVEL.getRange().getEnd();
        }

        @Override
        public BlockState withHoneyLevel(int honeyLevel) {
            return state.withTrait(BlockTraits.HONEY_LEVEL, honeyLevel);
        }
    }

    /**
     * BOOKS_STORED is a bitmask with one bit per slot.
     */
    private record BookshelfData(BlockState state) implements ChiseledBookshelf, HorizontalFacingView {

        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public int getSlotCount() {
            return BOOKSHELF_SLOTS;
        }

        @Override
        public boolean isSlotOccupied(int slot) {
            // For a stored value of 5 (binary 101), slots 0 and 2 report occupied and slot 1 does
            // not.
            return (state.ensureTrait(BlockTraits.BOOKS_STORED) & slotBit(slot)) != 0;
        }

        @Override
        public Set<Integer> getOccupiedSlots() {
            // Collects by testing each slot in turn, then returns an unmodifiable copy.
            Set<Integer> slots = new HashSet<>();
            for (int slot = 0; slot < getSlotCount(); slot++) {
                if (isSlotOccupied(slot)) {
                    slots.add(slot);
                }
            }
            return Set.copyOf(slots);
        }

        @Override
        public BlockState withSlotOccupied(int slot, boolean occupied) {
            // slotBit runs first, so an invalid slot throws before the trait is read.
            int bit = slotBit(slot);
            int books = state.ensureTrait(BlockTraits.BOOKS_STORED);
            // Starting from binary 101, occupying slot 1 gives 111, while clearing slot 0 gives
            // 100.
            return state.withTrait(BlockTraits.BOOKS_STORED, occupied ? books | bit : books & ~bit);
        }

        private static int slotBit(int slot) {
            // Valid slots are 0 to 5; the bit for slot n is 1 shifted left n places.
            Preconditions.checkArgument(slot >= 0 && slot < BOOKSHELF_SLOTS, "Unsupported bookshelf slot: %s", slot);
            return 1 << slot;
        }
    }
}
