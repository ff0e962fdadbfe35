/*
 * Exposes a block state through typed block-data views such as levelled, attachable, hanging,
 * hatchable, candle, sea pickle, turtle egg, snow and speleothem. The get method picks a view from
 * the requested interface, but only when the state carries the traits that view reads, and returns
 * an empty Optional otherwise. Each view is a record holding the state: getters read traits with
 * ensureTrait, and setters return whatever withTrait yields. Shared helpers map hatch stages
 * between positions and enum constants, and turn one-based counts into zero-based trait values.
 */
package org.dravavex.server.block;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.data.Attachable;
import org.dravavex.api.block.data.BlockData;
import org.dravavex.api.block.data.Candle;
import org.dravavex.api.block.data.Hangable;
import org.dravavex.api.block.data.Hatchable;
import org.dravavex.api.block.data.Levelled;
import org.dravavex.api.block.data.SeaPickle;
import org.dravavex.api.block.data.Snow;
import org.dravavex.api.block.data.Speleothem;
import org.dravavex.api.block.data.TurtleEgg;
import org.dravavex.api.block.trait.IntegerBlockTrait;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.data.CrackedState;
import org.dravavex.api.util.data.DripstoneThickness;
import org.dravavex.api.util.data.TurtleEggCount;

@UtilityClass
public final class CloudBlockPropertyData {

    /**
     * Traits a Levelled view may wrap; a state must carry exactly one of them to get a view, so
     * their order here has no effect.
     */
    private static final List<IntegerBlockTrait> LEVEL_TRAITS =
            List.of(BlockTraits.LIQUID_DEPTH, BlockTraits.FILL_LEVEL, BlockTraits.COMPOSTER_FILL_LEVEL);
    /**
     * The list position is the numeric hatch stage, so NO_CRACKS is 0, CRACKED is 1 and
     * MAX_CRACKED is 2, giving a maximum hatch of 2.
     */
    private static final List<CrackedState> HATCH_STAGES =
            List.of(CrackedState.NO_CRACKS, CrackedState.CRACKED, CrackedState.MAX_CRACKED);
    /**
     * Position i stands for i + 1 eggs, so ONE_EGG reads as 1 and FOUR_EGG as 4.
     */
    private static final List<TurtleEggCount> EGG_COUNTS =
            List.of(TurtleEggCount.ONE_EGG, TurtleEggCount.TWO_EGG, TurtleEggCount.THREE_EGG, TurtleEggCount.FOUR_EGG);
    /**
     * Returned as-is by getVerticalDirections and used to validate new tip directions; Set.of
     * makes it unmodifiable.
     */
    private static final Set<Direction> VERTICAL_DIRECTIONS = Set.of(Direction.UP, Direction.DOWN);

    /**
     * Only the first branch whose type and trait checks both pass builds a view. A requested type
     * outside this list, or a state lacking a required trait, leaves data null. A hanging state
     * that also has BRUSHED_PROGRESS gets no Hangable view. Levelled needs no trait check here
     * because levelled performs it.
     */
    public static <D extends BlockData> Optional<D> get(BlockState state, Class<D> dataType) {
        @Nullable Object data = null;

        if (dataType == Levelled.class) {
            data = levelled(state);
        } else if (dataType == Attachable.class && state.getTraits().containsKey(BlockTraits.IS_ATTACHED)) {
            data = new AttachedData(state);
        } else if (dataType == Hangable.class && state.getTraits().containsKey(BlockTraits.IS_HANGING)
                && !state.getTraits().containsKey(BlockTraits.BRUSHED_PROGRESS)) {
            data = new HangingData(state);
        } else if (dataType == Hatchable.class && state.getTraits().containsKey(BlockTraits.CRACKED_STATE)) {
            data = new HatchData(state);
        } else if (dataType == Candle.class && state.getTraits().containsKey(BlockTraits.CANDLES)
                && state.getTraits().containsKey(BlockTraits.IS_LIT)) {
            data = new CandleData(state);
        } else if (dataType == SeaPickle.class && state.getTraits().containsKey(BlockTraits.CLUSTER_COUNT)
                && state.getTraits().containsKey(BlockTraits.IS_DEAD)) {
            data = new PickleData(state);
        } else if (dataType == TurtleEgg.class && state.getTraits().containsKey(BlockTraits.TURTLE_EGG_COUNT)
                && state.getTraits().containsKey(BlockTraits.CRACKED_STATE)) {
            data = new TurtleEggData(state);
        } else if (dataType == Snow.class && state.getTraits().containsKey(BlockTraits.HEIGHT)
                && state.getTraits().containsKey(BlockTraits.IS_COVERED)) {
            data = new SnowData(state);
        } else if (dataType == Speleothem.class && state.getTraits().containsKey(BlockTraits.DRIPSTONE_THICKNESS)
                && state.getTraits().containsKey(BlockTraits.IS_HANGING)) {
            data = new SpeleothemData(state);
        }

        // Class.cast lets a null pass without throwing, so an unmatched request becomes an empty
        // Optional rather than an error.
        return Optional.ofNullable(dataType.cast(data));
    }

    // A state carrying more than one level trait is ambiguous and yields no data
    private static @Nullable Levelled levelled(BlockState state) {
        IntegerBlockTrait level = null;
        for (IntegerBlockTrait trait : LEVEL_TRAITS) {
            if (state.getTraits().containsKey(trait)) {
                // A second matching trait ends the search at once.
                if (level != null) {
                    return null;
                }
                level = trait;
            }
        }
        return level == null ? null : new LevelData(state, level);
    }

    /**
     * List.indexOf yields -1 if the stored constant is not one of the three listed stages.
     */
    private static int hatchStage(BlockState state) {
        return HATCH_STAGES.indexOf(state.ensureTrait(BlockTraits.CRACKED_STATE));
    }

    private static BlockState withHatch(BlockState state, int hatch) {
        // Accepts 0 to 2 only; a stage of 3 or -1 throws IllegalArgumentException before the state
        // is touched.
        Preconditions.checkArgument(hatch >= 0 && hatch < HATCH_STAGES.size(), "Unsupported hatch stage: %s", hatch);
        return state.withTrait(BlockTraits.CRACKED_STATE, HATCH_STAGES.get(hatch));
    }

    // Count traits are stored zero-based, so a count of n is kept as n - 1
    private static BlockState withCount(BlockState state, IntegerBlockTrait trait, int count) {
        // For a trait ranging 0 to 3, counts 1 to 4 are accepted, so a count of 4 is stored as 3
        // and a count of 0 or 5 is rejected.
        int minimum = trait.getRange().getStart() + 1;
        int maximum = trait.getRange().getEnd() + 1;
        Preconditions.checkArgument(count >= minimum && count <= maximum, "Unsupported block count: %s", count);
        return state.withTrait(trait, count - 1);
    }

    /**
     * Stores which level trait matched, so reads, bounds and writes all use that same trait. The
     * level is reported in the trait's own range, without the plus-one shift that count views
     * apply.
     */
    private record LevelData(BlockState state, IntegerBlockTrait trait) implements Levelled {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public int getLevel() {
            return this.state.ensureTrait(this.trait);
        }

        @Override
        public int getMinimumLevel() {
            return this.trait.getRange().getStart();
        }

        @Override
        public int getMaximumLevel() {
            return this.trait.getRange().getEnd();
        }

        @Override
        public BlockState withLevel(int level) {
            return this.state.withTrait(this.trait, level);
        }
    }

    /**
     * Reads and writes the IS_ATTACHED flag; get builds it only when that trait is present.
     */
    private record AttachedData(BlockState state) implements Attachable {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public boolean isAttached() {
            return this.state.ensureTrait(BlockTraits.IS_ATTACHED);
        }

        @Override
        public BlockState withAttached(boolean attached) {
            return this.state.withTrait(BlockTraits.IS_ATTACHED, attached);
        }
    }

    /**
     * Reads and writes the IS_HANGING flag of the wrapped state.
     */
    private record HangingData(BlockState state) implements Hangable {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public boolean isHanging() {
            return this.state.ensureTrait(BlockTraits.IS_HANGING);
        }

        @Override
        public BlockState withHanging(boolean hanging) {
            return this.state.withTrait(BlockTraits.IS_HANGING, hanging);
        }
    }

    /**
     * Shares hatchStage and withHatch with TurtleEggData, so both views number cracked states the
     * same way.
     */
    private record HatchData(BlockState state) implements Hatchable {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public int getHatch() {
            return hatchStage(this.state);
        }

        @Override
        public int getMaximumHatch() {
            return HATCH_STAGES.size() - 1;
        }

        @Override
        public BlockState withHatch(int hatch) {
            return CloudBlockPropertyData.withHatch(this.state, hatch);
        }
    }

    /**
     * Exposes the zero-based CANDLES trait as a one-based count, together with the IS_LIT flag.
     */
    private record CandleData(BlockState state) implements Candle {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public int getCandles() {
            // A stored 0 reads as 1 candle.
            return this.state.ensureTrait(BlockTraits.CANDLES) + 1;
        }

        @Override
        public int getMinimumCandles() {
            return BlockTraits.CANDLES.getRange().getStart() + 1;
        }

        @Override
        public int getMaximumCandles() {
            return BlockTraits.CANDLES.getRange().getEnd() + 1;
        }

        @Override
        public BlockState withCandles(int candles) {
            // withCount checks the one-based bounds and subtracts one before storing.
            return withCount(this.state, BlockTraits.CANDLES, candles);
        }

        @Override
        public boolean isLit() {
            return this.state.ensureTrait(BlockTraits.IS_LIT);
        }

        @Override
        public BlockState withLit(boolean lit) {
            return this.state.withTrait(BlockTraits.IS_LIT, lit);
        }
    }

    /**
     * Same one-based scheme as the candle view, applied to CLUSTER_COUNT.
     */
    private record PickleData(BlockState state) implements SeaPickle {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public int getPickles() {
            return this.state.ensureTrait(BlockTraits.CLUSTER_COUNT) + 1;
        }

        @Override
        public int getMinimumPickles() {
            return BlockTraits.CLUSTER_COUNT.getRange().getStart() + 1;
        }

        @Override
        public int getMaximumPickles() {
            return BlockTraits.CLUSTER_COUNT.getRange().getEnd() + 1;
        }

        @Override
        public BlockState withPickles(int pickles) {
            return withCount(this.state, BlockTraits.CLUSTER_COUNT, pickles);
        }
    }

    /**
     * Combines an egg count, held as an enum constant, with the shared hatch stage carried in
     * CRACKED_STATE.
     */
    private record TurtleEggData(BlockState state) implements TurtleEgg {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public int getEggs() {
            // indexOf plus one turns a constant into a count: TWO_EGG sits at index 1 and reads as
            // 2.
            return EGG_COUNTS.indexOf(this.state.ensureTrait(BlockTraits.TURTLE_EGG_COUNT)) + 1;
        }

        @Override
        public int getMinimumEggs() {
            return 1;
        }

        @Override
        public int getMaximumEggs() {
            return EGG_COUNTS.size();
        }

        @Override
        public BlockState withEggs(int eggs) {
            // With four listed constants, 1 to 4 eggs are valid; a request for 3 stores
            // EGG_COUNTS.get(2), which is THREE_EGG.
            Preconditions.checkArgument(eggs >= getMinimumEggs() && eggs <= getMaximumEggs(),
                    "Unsupported turtle egg count: %s", eggs);
            return this.state.withTrait(BlockTraits.TURTLE_EGG_COUNT, EGG_COUNTS.get(eggs - 1));
        }

        @Override
        public int getHatch() {
            return hatchStage(this.state);
        }

        @Override
        public int getMaximumHatch() {
            return HATCH_STAGES.size() - 1;
        }

        @Override
        public BlockState withHatch(int hatch) {
            return CloudBlockPropertyData.withHatch(this.state, hatch);
        }
    }

    /**
     * Layer counts sit one above the stored HEIGHT value, so a stored 0 reads as a single layer.
     */
    private record SnowData(BlockState state) implements Snow {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public int getLayers() {
            return this.state.ensureTrait(BlockTraits.HEIGHT) + 1;
        }

        @Override
        public int getMinimumLayers() {
            return BlockTraits.HEIGHT.getRange().getStart() + 1;
        }

        @Override
        public int getMaximumLayers() {
            return BlockTraits.HEIGHT.getRange().getEnd() + 1;
        }

        @Override
        public BlockState withLayers(int layers) {
            return withCount(this.state, BlockTraits.HEIGHT, layers);
        }
    }

    /**
     * Encodes the tip direction in the IS_HANGING flag and exposes DRIPSTONE_THICKNESS directly.
     */
    private record SpeleothemData(BlockState state) implements Speleothem {
        @Override
        public BlockState getState() {
            return this.state;
        }

        @Override
        public Direction getVerticalDirection() {
            // A hanging speleothem points DOWN; a standing one points UP.
            return this.state.ensureTrait(BlockTraits.IS_HANGING) ? Direction.DOWN : Direction.UP;
        }

        @Override
        public Set<Direction> getVerticalDirections() {
            return VERTICAL_DIRECTIONS;
        }

        @Override
        public BlockState withVerticalDirection(Direction direction) {
            direction = Objects.requireNonNull(direction, "direction");
            // Sideways directions such as NORTH are rejected; DOWN stores IS_HANGING as true and
            // UP stores it as false.
            Preconditions.checkArgument(VERTICAL_DIRECTIONS.contains(direction), "Unsupported tip direction: %s", direction);
            return this.state.withTrait(BlockTraits.IS_HANGING, direction == Direction.DOWN);
        }

        @Override
        public DripstoneThickness getThickness() {
            return this.state.ensureTrait(BlockTraits.DRIPSTONE_THICKNESS);
        }

        @Override
        public BlockState withThickness(DripstoneThickness thickness) {
            return this.state.withTrait(BlockTraits.DRIPSTONE_THICKNESS, Objects.requireNonNull(thickness, "thickness"));
        }
    }
}
