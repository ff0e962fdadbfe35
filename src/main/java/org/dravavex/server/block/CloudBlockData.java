/*
 * Builds typed BlockData views of a block state or snapshot (age, facing, axis, lit, open,
 * powered, signal level, sign rotation, waterlogged), choosing one by which traits the state
 * carries or by its type name. The state-based get handles those view types directly. Any other
 * requested type falls through CloudBlockStructureData, CloudBlockConnections,
 * CloudBlockPropertyData and then CloudBlockTypeData, and the first present result wins. Each view
 * is a record wrapping the state, and its with-methods return the state built by withTrait or a
 * registry lookup. Some blocks express lit or powered as two separate block types rather than a
 * trait, so static tables pair those names and switching rebuilds the state from the other type
 * with traits copied. Waterlogging is offered only for snapshots, because it depends on the
 * secondary layer.
 */
package org.dravavex.server.block;

import com.google.common.base.Preconditions;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import lombok.experimental.UtilityClass;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockSnapshot;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.data.Ageable;
import org.dravavex.api.block.data.AnaloguePowerable;
import org.dravavex.api.block.data.BlockData;
import org.dravavex.api.block.data.Directional;
import org.dravavex.api.block.data.Lightable;
import org.dravavex.api.block.data.Openable;
import org.dravavex.api.block.data.Orientable;
import org.dravavex.api.block.data.Powerable;
import org.dravavex.api.block.data.Rotatable;
import org.dravavex.api.block.data.Waterlogged;
import org.dravavex.api.block.trait.BooleanBlockTrait;
import org.dravavex.api.block.trait.EnumBlockTrait;
import org.dravavex.api.block.trait.IntegerBlockTrait;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.data.CardinalDirection;

@UtilityClass
public class CloudBlockData {

    /**
     * Pairs are written unlit name first, lit name second, and indexing stores each pair under
     * both names. For torches the prefixed "unlit_redstone_torch" is the inactive form and plain
     * "redstone_torch" the active one.
     */
    private static final Map<String, StateVariants> LIT_VARIANTS = indexVariants(List.of(
            new StateVariants("furnace", "lit_furnace"),
            new StateVariants("blast_furnace", "lit_blast_furnace"),
            new StateVariants("smoker", "lit_smoker"),
            new StateVariants("redstone_lamp", "lit_redstone_lamp"),
            new StateVariants("unlit_redstone_torch", "redstone_torch"),
            new StateVariants("redstone_ore", "lit_redstone_ore"),
            new StateVariants("deepslate_redstone_ore", "lit_deepslate_redstone_ore")
    ));
    /**
     * Unpowered and powered type pairs, keyed by both names. powerable uses them only after every
     * trait-based check fails.
     */
    private static final Map<String, StateVariants> POWER_VARIANTS = indexVariants(List.of(
            new StateVariants("unpowered_repeater", "powered_repeater"),
            new StateVariants("unpowered_comparator", "powered_comparator")
    ));
    /**
     * Portal-axis values accepted for Orientable; a portal state holding any other value of that
     * trait gets no Orientable view, and withAxis rejects other values.
     */
    private static final Set<Direction.Axis> PORTAL_AXES = Set.of(Direction.Axis.X, Direction.Axis.Z);
    /**
     * Per type name, the integer trait holding the age and its top value. For example wheat uses
     * GROWTH up to 7, so a wheat state at growth 5 reports age 5 of 7.
     */
    private static final Map<String, AgeProperty> AGES = Map.ofEntries(
            Map.entry("wheat", new AgeProperty(BlockTraits.GROWTH, 7)),
            Map.entry("carrots", new AgeProperty(BlockTraits.GROWTH, 7)),
            Map.entry("potatoes", new AgeProperty(BlockTraits.GROWTH, 7)),
            Map.entry("beetroot", new AgeProperty(BlockTraits.GROWTH, 7)),
            Map.entry("pitcher_crop", new AgeProperty(BlockTraits.GROWTH, 7)),
            Map.entry("torchflower_crop", new AgeProperty(BlockTraits.GROWTH, 1)),
            Map.entry("melon_stem", new AgeProperty(BlockTraits.GROWTH, 7)),
            Map.entry("pumpkin_stem", new AgeProperty(BlockTraits.GROWTH, 7)),
            Map.entry("sweet_berry_bush", new AgeProperty(BlockTraits.GROWTH, 3)),
            Map.entry("cactus", new AgeProperty(BlockTraits.AGE, 15)),
            Map.entry("reeds", new AgeProperty(BlockTraits.AGE, 15)),
            Map.entry("cocoa", new AgeProperty(BlockTraits.AGE, 2)),
            Map.entry("nether_wart", new AgeProperty(BlockTraits.AGE, 3)),
            Map.entry("chorus_flower", new AgeProperty(BlockTraits.AGE, 5)),
            Map.entry("fire", new AgeProperty(BlockTraits.AGE, 15)),
            Map.entry("soul_fire", new AgeProperty(BlockTraits.AGE, 15)),
            Map.entry("frosted_ice", new AgeProperty(BlockTraits.AGE, 3)),
            Map.entry("kelp", new AgeProperty(BlockTraits.KELP_AGE, 25)),
            Map.entry("cave_vines", new AgeProperty(BlockTraits.CAVE_VINE_AGE, 25)),
            Map.entry("cave_vines_head_with_berries", new AgeProperty(BlockTraits.CAVE_VINE_AGE, 25)),
            Map.entry("cave_vines_body_with_berries", new AgeProperty(BlockTraits.CAVE_VINE_AGE, 25)),
            Map.entry("twisting_vines", new AgeProperty(BlockTraits.TWISTING_VINES_AGE, 25)),
            Map.entry("weeping_vines", new AgeProperty(BlockTraits.WEEPING_VINES_AGE, 25))
    );

    /**
     * Branch order matters. Each supported view type is tested once, and its branch may still
     * produce null, which yields an empty Optional rather than falling back to the helper classes.
     * Only unlisted types, or Openable, AnaloguePowerable and Rotatable without their trait, reach
     * the fallback chain.
     */
    public static <D extends BlockData> Optional<D> get(BlockState state, Class<D> dataType) {
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(dataType, "dataType");

        @Nullable Object data = null;
        if (dataType == Ageable.class) {
            // Only the "minecraft" namespace is consulted, so a type from another namespace with a
            // matching name gets no age.
            AgeProperty age = state.getType().getId().getNamespace().equals("minecraft")
                    ? AGES.get(state.getType().getId().getName()) : null;
            // The current value must not exceed the table's maximum; otherwise getAge could report
            // more than getMaximumAge, so no view is given.
            if (age != null && state.getTraits().containsKey(age.trait())
                    && state.ensureTrait(age.trait()) <= age.maximum()) {
                data = new AgeData(state, age);
            }
        } else if (dataType == Directional.class) {
            data = directional(state);
        } else if (dataType == Orientable.class) {
            data = orientable(state);
        } else if (dataType == Lightable.class) {
            data = lightable(state);
        } else if (dataType == Openable.class && state.getTraits().containsKey(BlockTraits.IS_OPEN)
                && !isLever(state)) {
            data = new OpenData(state);
        } else if (dataType == Powerable.class) {
            data = powerable(state);
        } else if (dataType == AnaloguePowerable.class && state.getTraits().containsKey(BlockTraits.REDSTONE_SIGNAL)) {
            data = new SignalData(state);
        } else if (dataType == Rotatable.class && state.getTraits().containsKey(BlockTraits.SIGN_DIRECTION)) {
            data = new RotationData(state);
        } else {
            // The first helper that returns a present value wins, so a type matched by an earlier
            // helper is never offered by a later one.
            Optional<D> structure = CloudBlockStructureData.get(state, dataType);
            if (structure.isPresent()) {
                return structure;
            }
            Optional<D> connections = CloudBlockConnections.get(state, dataType);
            if (connections.isPresent()) {
                return connections;
            }
            Optional<D> properties = CloudBlockPropertyData.get(state, dataType);
            if (properties.isPresent()) {
                return properties;
            }
            return CloudBlockTypeData.get(state, dataType);
        }

        // Class.cast passes null through, so a branch that produced no view gives
        // Optional.empty().
        return Optional.ofNullable(dataType.cast(data));
    }

    /**
     * Only Waterlogged uses the secondary layer; every other type is answered from the primary
     * state alone.
     */
    public static <D extends BlockData> Optional<D> get(BlockSnapshot snapshot, Class<D> dataType) {
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(dataType, "dataType");
        if (dataType != Waterlogged.class) {
            return snapshot.getState().getData(dataType);
        }

        BlockState primary = snapshot.getState();
        BlockState secondary = snapshot.getSecondaryState();
        // Any liquid in the water family counts, not just a source block.
        boolean water = secondary.getLiquidState().getType().isSameFamily(LiquidTypes.WATER);
        // The view is offered whether the block is currently wet or dry, but only when both forms
        // are legal. The primary must coexist with air and with water, and the current secondary
        // must be air or water and coexist with the primary. Liquids and bubble columns are
        // excluded outright.
        if (!primary.getType().isLiquid() && primary.getType() != BlockTypes.BUBBLE_COLUMN
                && primary.canContainLiquidSource() && BlockLayerRules.canCoexist(primary, BlockStates.AIR)
                && (secondary == BlockStates.AIR || water)
                && BlockLayerRules.canCoexist(primary, secondary)
                && BlockLayerRules.canCoexist(primary, BlockStates.WATER)) {
            // The view keeps its own snapshot of the two layers read here.
            BlockSnapshot captured = new CloudBlockSnapshot(primary, secondary);
            return Optional.of(dataType.cast(new WaterData(captured)));
        }

        return Optional.empty();
    }

    /**
     * Both names of a pair map to the same record. A name repeated across pairs would be
     * overwritten by the later pair before the copy is made.
     */
    private static Map<String, StateVariants> indexVariants(List<StateVariants> definitions) {
        Map<String, StateVariants> variants = new HashMap<>();
        for (StateVariants variant : definitions) {
            variants.put(variant.inactive(), variant);
            variants.put(variant.active(), variant);
        }
        return Map.copyOf(variants);
    }

    /**
     * Trait checks come before the name table, so a state with IS_LIT uses the trait even if its
     * type name is also listed.
     */
    private static @Nullable Lightable lightable(BlockState state) {
        if (state.getTraits().containsKey(BlockTraits.IS_LIT)) {
            return new LitData(state, BlockTraits.IS_LIT, false);
        }
        if (state.getTraits().containsKey(BlockTraits.IS_EXTINGUISHED)) {
            // Inverted: the block counts as lit while IS_EXTINGUISHED is false.
            return new LitData(state, BlockTraits.IS_EXTINGUISHED, true);
        }
        if (state.getType().getId().getNamespace().equals("minecraft")) {
            StateVariants variant = LIT_VARIANTS.get(state.getType().getId().getName());
            if (variant != null) {
                return new VariantLitData(state, variant);
            }
        }
        return null;
    }

    /**
     * The first match wins: IS_POWERED, then IS_BUTTON_PRESSED, then a lever's IS_OPEN, then
     * redstone signal above zero, then the type-name pairs.
     */
    private static @Nullable Powerable powerable(BlockState state) {
        if (state.getTraits().containsKey(BlockTraits.IS_POWERED)) {
            return new PoweredData(state, BlockTraits.IS_POWERED);
        }
        if (state.getTraits().containsKey(BlockTraits.IS_BUTTON_PRESSED)) {
            return new PoweredData(state, BlockTraits.IS_BUTTON_PRESSED);
        }
        if (isLever(state)) {
            // A lever stores its on/off position in IS_OPEN.
            return new PoweredData(state, BlockTraits.IS_OPEN);
        }
        if (state.getTraits().containsKey(BlockTraits.REDSTONE_SIGNAL)) {
            return new SignalData(state);
        }
        if (state.getType().getId().getNamespace().equals("minecraft")) {
            StateVariants variants = POWER_VARIANTS.get(state.getType().getId().getName());
            if (variants != null) {
                return new VariantPowerData(state, variants);
            }
        }
        return null;
    }

    private static boolean isLever(BlockState state) {
        Identifier id = state.getType().getId();
        return id.getNamespace().equals("minecraft") && id.getName().equals("lever");
    }

    /**
     * When a state has several direction traits, the earliest in this order is used and the others
     * are ignored.
     */
    private static @Nullable Directional directional(BlockState state) {
        if (state.getTraits().containsKey(BlockTraits.FACING_DIRECTION)) {
            return directionData(state, BlockTraits.FACING_DIRECTION, Function.identity());
        }
        if (state.getTraits().containsKey(BlockTraits.CARDINAL_DIRECTION)) {
            // Cardinal values are converted to Direction so every Directional view reports the
            // same direction type.
            return directionData(state, BlockTraits.CARDINAL_DIRECTION, CardinalDirection::toDirection);
        }
        if (state.getTraits().containsKey(BlockTraits.DIRECTION)) {
            return directionData(state, BlockTraits.DIRECTION, Function.identity());
        }
        if (state.getTraits().containsKey(BlockTraits.BLOCK_FACE)) {
            return directionData(state, BlockTraits.BLOCK_FACE, Function.identity());
        }
        if (state.getTraits().containsKey(BlockTraits.CORAL_DIRECTION)) {
            return directionData(state, BlockTraits.CORAL_DIRECTION, Function.identity());
        }
        if (state.getTraits().containsKey(BlockTraits.TORCH_DIRECTION)) {
            return directionData(state, BlockTraits.TORCH_DIRECTION, Function.identity());
        }
        return null;
    }

    /**
     * Builds a reverse map from each reachable Direction to the trait value that produces it,
     * which withFacing uses. If two values convert to the same direction, the later one in
     * getPossibleValues is kept.
     */
    private static <E extends Enum<E>> @Nullable Directional directionData(BlockState state, EnumBlockTrait<E> trait,
            Function<E, Direction> direction) {
        Map<Direction, E> values = new EnumMap<>(Direction.class);
        for (E value : trait.getPossibleValues()) {
            // Torches cannot face downwards
            if (trait == BlockTraits.TORCH_DIRECTION && value == Direction.DOWN) {
                continue;
            }
            values.put(direction.apply(value), value);
        }
        // Keeps getFacing consistent with getFaces: the current value must be one of the mapped
        // values.
        if (!values.containsValue(state.ensureTrait(trait))) {
            return null;
        }
        return new FacingData<>(state, trait, direction, Map.copyOf(values));
    }

    private static @Nullable Orientable orientable(BlockState state) {
        if (state.getTraits().containsKey(BlockTraits.AXIS)) {
            // Every value of the AXIS trait is allowed, unlike the portal case below.
            return new AxisData(state, BlockTraits.AXIS, Set.copyOf(BlockTraits.AXIS.getPossibleValues()));
        }
        if (state.getTraits().containsKey(BlockTraits.PORTAL_AXIS)
                && PORTAL_AXES.contains(state.ensureTrait(BlockTraits.PORTAL_AXIS))) {
            return new AxisData(state, BlockTraits.PORTAL_AXIS, PORTAL_AXES);
        }
        return null;
    }

    private record AgeProperty(IntegerBlockTrait trait, int maximum) {
    }

    /**
     * Age is read from the state on each call rather than stored, so getAge always reflects the
     * wrapped state.
     */
    private record AgeData(BlockState state, AgeProperty age) implements Ageable {
        public BlockState getState() {
            return state;
        }

        public int getAge() {
            return state.ensureTrait(age.trait());
        }

        public int getMaximumAge() {
            return age.maximum();
        }

        public BlockState withAge(int age) {
            // For wheat, with maximum 7, withAge(8) or withAge(-1) throws IllegalArgumentException
            // instead of writing the trait.
            Preconditions.checkArgument(age >= 0 && age <= this.age.maximum(),
                    "Age must be between 0 and %s", this.age.maximum());
            return state.withTrait(this.age.trait(), age);
        }
    }

    private record FacingData<E extends Enum<E>>(BlockState state, EnumBlockTrait<E> trait,
            Function<E, Direction> direction, Map<Direction, E> values) implements Directional {
        @Override
        public BlockState getState() {
            return state;
        }

        @Override
        public Direction getFacing() {
            return direction.apply(state.ensureTrait(trait));
        }

        @Override
        public Set<Direction> getFaces() {
            return values.keySet();
        }

        @Override
        public BlockState withFacing(Direction facing) {
            // A null facing throws NullPointerException before lookup. A direction absent from the
            // map, such as DOWN for a torch, throws IllegalArgumentException.
            E value = values.get(Objects.requireNonNull(facing, "facing"));
            Preconditions.checkArgument(value != null, "Unsupported facing: %s", facing);
            return state.withTrait(trait, value);
        }
    }

    private record AxisData(BlockState state, EnumBlockTrait<Direction.Axis> trait,
            Set<Direction.Axis> axes) implements Orientable {
        public BlockState getState() {
            return state;
        }

        public Direction.Axis getAxis() {
            return state.ensureTrait(trait);
        }

        public Set<Direction.Axis> getAxes() {
            return axes;
        }

        public BlockState withAxis(Direction.Axis axis) {
            // For a portal, withAxis(Y) fails here because only X and Z are in the set.
            Preconditions.checkArgument(axes.contains(Objects.requireNonNull(axis, "axis")),
                    "Unsupported axis: %s", axis);
            return state.withTrait(trait, axis);
        }
    }

    private record OpenData(BlockState state) implements Openable {
        public BlockState getState() {
            return state;
        }

        public boolean isOpen() {
            return state.ensureTrait(BlockTraits.IS_OPEN);
        }

        public BlockState withOpen(boolean open) {
            return state.withTrait(BlockTraits.IS_OPEN, open);
        }
    }

    /**
     * inverted flips both reading and writing. With inverted true and the trait false, isLit
     * returns true.
     */
    private record LitData(BlockState state, BooleanBlockTrait trait, boolean inverted) implements Lightable {
        public BlockState getState() {
            return state;
        }

        public boolean isLit() {
            return state.ensureTrait(trait) != inverted;
        }

        public BlockState withLit(boolean lit) {
            // withLit(true) on an inverted trait writes false, keeping the write symmetric with
            // isLit.
            return state.withTrait(trait, lit != inverted);
        }
    }

    /**
     * The active form is recognised by the type name alone. The namespace is not compared, so any
     * type named like the active entry counts as active.
     */
    private record StateVariants(String inactive, String active) {
        public boolean isActive(BlockState state) {
            return state.getType().getId().getName().equals(active);
        }

        /**
         * Returns the state unchanged when it is already in the requested form. Otherwise it
         * parses the other name, fetches that type (getOrThrow throws if it is not registered) and
         * copies the current traits onto its default state.
         */
        public BlockState withValue(BlockState state, boolean active) {
            if (isActive(state) == active) {
                return state;
            }
            String name = active ? this.active : inactive;
            return BlockRegistry.get().getOrThrow(Identifier.parse(name))
                    .getDefaultState().copyTraits(state);
        }
    }

    private record VariantLitData(BlockState state, StateVariants variant) implements Lightable {
        public BlockState getState() {
            return state;
        }

        public boolean isLit() {
            return variant.isActive(state);
        }

        public BlockState withLit(boolean lit) {
            return variant.withValue(state, lit);
        }
    }

    private record PoweredData(BlockState state, BooleanBlockTrait trait) implements Powerable {
        public BlockState getState() {
            return state;
        }

        @Override
        public boolean isPowered() {
            return state.ensureTrait(trait);
        }

        @Override
        public BlockState withPowered(boolean powered) {
            return state.withTrait(trait, powered);
        }
    }

    private record SignalData(BlockState state) implements AnaloguePowerable, Powerable {
        public BlockState getState() {
            return state;
        }

        public int getPower() {
            return state.ensureTrait(BlockTraits.REDSTONE_SIGNAL);
        }

        /**
         * The maximum comes from the end of the trait's declared range, not from a constant here.
         */
        public int getMaximumPower() {
            return BlockTraits.REDSTONE_SIGNAL.getRange().getEnd();
        }

        public BlockState withPower(int power) {
            return state.withTrait(BlockTraits.REDSTONE_SIGNAL, power);
        }

        @Override
        public boolean isPowered() {
            return getPower() > 0;
        }

        /**
         * Turning on a state that already has some signal keeps its level. For example power 5
         * with withPowered(true) returns the same state, while power 0 becomes the range maximum.
         * Turning off always writes 0.
         */
        @Override
        public BlockState withPowered(boolean powered) {
            if (isPowered() == powered) {
                return state;
            }
            return withPower(powered ? getMaximumPower() : 0);
        }
    }

    private record VariantPowerData(BlockState state, StateVariants variants) implements Powerable {
        public BlockState getState() {
            return state;
        }

        @Override
        public boolean isPowered() {
            return variants.isActive(state);
        }

        @Override
        public BlockState withPowered(boolean powered) {
            // After swapping type, IS_OUTPUT_LIT is set to match the powered flag when the new
            // state has that trait; otherwise the copied value is left as is.
            BlockState changed = variants.withValue(state, powered);
            if (changed.getTraits().containsKey(BlockTraits.IS_OUTPUT_LIT)) {
                return changed.withTrait(BlockTraits.IS_OUTPUT_LIT, powered);
            }
            return changed;
        }
    }

    private record RotationData(BlockState state) implements Rotatable {
        public BlockState getState() {
            return state;
        }

        public CardinalDirection getRotation() {
            return state.ensureTrait(BlockTraits.SIGN_DIRECTION);
        }

        public Set<CardinalDirection> getRotations() {
            // A new set is built on each call from the trait's possible values.
            return Set.copyOf(BlockTraits.SIGN_DIRECTION.getPossibleValues());
        }

        public BlockState withRotation(CardinalDirection rotation) {
            return state.withTrait(BlockTraits.SIGN_DIRECTION, rotation);
        }
    }

    /**
     * Wetness is read from the secondary layer's liquid family, not from any trait on the primary
     * state.
     */
    private record WaterData(BlockSnapshot snapshot) implements Waterlogged {
        public BlockSnapshot getSnapshot() {
            return snapshot;
        }

        public boolean isWaterlogged() {
            return snapshot.getSecondaryState().getLiquidState().getType().isSameFamily(LiquidTypes.WATER);
        }

        public BlockSnapshot withWaterlogged(boolean waterlogged) {
            // No change is requested, so the original snapshot is returned as is.
            if (isWaterlogged() == waterlogged) {
                return snapshot;
            }

            BlockLayers layers = new BlockLayers(snapshot.getState(), snapshot.getSecondaryState());
            BlockState water = waterlogged ? BlockStates.WATER : BlockStates.AIR;
            // Asks the layer rules to place water or air in the secondary layer. A null result
            // means the combination is not allowed, and the check below turns it into
            // IllegalArgumentException.
            BlockLayers changed = BlockLayerRules.resolveReplacement(layers, BlockLayer.SECONDARY, water);
            Preconditions.checkArgument(changed != null, "Block cannot contain the requested water state");
            return new CloudBlockSnapshot(changed.primary(), changed.secondary());
        }
    }

}
