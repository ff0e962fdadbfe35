/*
 * Represents one state of a block type: a fixed, immutable map from each trait to its value, plus
 * links to the sibling states that differ from it in a single trait. The code expects a set order
 * of calls. The constructor runs first, then initialize with every state of the type keyed by its
 * trait map, then bindProperties once. The withTrait family needs initialize, and the property
 * getters need bindProperties, or they throw. Trait changes never build new objects; each one is
 * an array lookup whose index comes from the value's position among the trait's possible values.
 */
package org.dravavex.server.block;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.awt.Color;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.block.BlockTagKey;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.LiquidReaction;
import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.data.BlockData;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.block.trait.BooleanBlockTrait;
import org.dravavex.api.block.trait.IntegerBlockTrait;
import org.dravavex.api.level.Level;
import org.dravavex.api.util.VoxelShape;
import org.dravavex.api.util.data.BlockMirror;
import org.dravavex.api.util.data.BlockRotation;
import org.dravavex.math.vector.Vector3i;

public class CloudBlockState implements BlockState {
    private final CloudBlockType type;
    /**
     * Immutable copy of the constructor's map. It is also the key shape that initialize uses to
     * find sibling states.
     */
    private final Map<BlockTrait<?>, Comparable<?>> traits;
    /**
     * Created lazily by getLiquidState under double-checked locking; volatile so other threads see
     * the fully built object.
     */
    private volatile LiquidState liquidState;
    /**
     * Set exactly once by bindProperties and read without a lock by data(), which is why it is
     * volatile.
     */
    private volatile BlockStateProperties data;
    /**
     * Null until initialize. For each trait, slot i holds the state equal to this one except that
     * the trait has its i-th possible value.
     */
    private Map<BlockTrait<?>, BlockState[]> blockStates;

    public CloudBlockState(CloudBlockType type, Map<BlockTrait<?>, Comparable<?>> traits) {
        this.type = Preconditions.checkNotNull(type, "type");
        this.traits = ImmutableMap.copyOf(traits);
    }

    /**
     * A null argument fails the instanceof test too, so it also throws IllegalArgumentException
     * rather than NullPointerException.
     */
    public static CloudBlockState require(BlockState state) {
        if (state instanceof CloudBlockState cloudBlockState) {
            return cloudBlockState;
        }
        throw new IllegalArgumentException("Block state is not owned by this server: " + state);
    }

    /**
     * A second call throws IllegalStateException. Combinations missing from the map leave null
     * slots, which stateForTrait later rejects. Example: for state {t=b, u=x} where t allows [a,
     * b, c], t's array becomes [{t=a,u=x}, {t=b,u=x}, {t=c,u=x}].
     */
    public void initialize(Map<Map<BlockTrait<?>, Comparable<?>>, BlockState> map) {
        Preconditions.checkState(this.blockStates == null, "BlockTrait states has already been built");

        // Trait keys are compared by reference, so later lookups must pass the same trait
        // instances this type was built with.
        Map<BlockTrait<?>, BlockState[]> statesMap = new IdentityHashMap<>();
        for (Map.Entry<BlockTrait<?>, Comparable<?>> entry : this.traits.entrySet()) {
            BlockTrait<?> trait = entry.getKey();
            BlockState[] states = new BlockState[trait.getPossibleValues().size()];
            statesMap.put(trait, states);

            List<? extends Comparable<?>> values = trait.getPossibleValues();
            for (int i = 0; i < values.size(); i++) {
                var value = values.get(i);
                // The lookup relies on Map equality, so the caller's keys may be any Map with the
                // same entries.
                BlockState state = map.get(this.getTraitsWithValue(trait, value));
                states[i] = state;
            }
        }
        this.blockStates = Collections.unmodifiableMap(statesMap);
    }

    /**
     * Synchronized so two concurrent calls cannot both pass the null check. A second call throws
     * IllegalStateException, and null throws NullPointerException.
     */
    public synchronized void bindProperties(BlockStateProperties properties) {
        Preconditions.checkState(this.data == null, "Block state data has already been initialized");
        this.data = Preconditions.checkNotNull(properties, "properties");
    }

    @Override
    public BlockType getType() {
        return this.type;
    }

    @Override
    public Map<BlockTrait<?>, Comparable<?>> getTraits() {
        return this.traits;
    }

    @Override
    public <D extends BlockData> Optional<D> getData(Class<D> dataType) {
        return CloudBlockData.get(this, dataType);
    }

    @Override
    public boolean is(BlockTagKey tag) {
        return this.type.is(tag);
    }

    @Override
    public <T extends Comparable<T>> T ensureTrait(BlockTrait<T> trait) {
        Preconditions.checkNotNull(trait, "trait");
        // A trait this state lacks yields null, which cast lets through; the check below then
        // turns it into IllegalArgumentException.
        T val = trait.getValueClass().cast(this.traits.get(trait));
        Preconditions.checkArgument(val != null, "Trait '%s' does not exist for type '%s'", trait, this.type);
        return val;
    }

    @Override
    public <T extends Comparable<T>> BlockState withTrait(BlockTrait<T> trait, T value) {
        Preconditions.checkNotNull(trait, "trait");
        // valueIndex checks the value's class before finding its position.
        return this.stateForTrait(trait, valueIndex(trait, value), value);
    }

    @Override
    public BlockState withTrait(IntegerBlockTrait trait, int value) {
        Preconditions.checkNotNull(trait, "trait");
        return this.stateForTrait(trait, integerIndex(trait, value), value);
    }

    @Override
    public BlockState withTrait(BooleanBlockTrait trait, boolean value) {
        Preconditions.checkNotNull(trait, "trait");
        // True maps to slot 1 and false to slot 0.
        return this.stateForTrait(trait, value ? 1 : 0, value);
    }

    @Override
    public BlockState copyTraits(BlockState from) {
        Preconditions.checkNotNull(from, "from");
        // Each step builds on the previous result, so copied traits accumulate. If no traits are
        // shared, this is returned unchanged.
        BlockState result = this;
        for (var trait : from.getTraits().entrySet()) {
            if (this.traits.containsKey(trait.getKey())) {
                // Raw casts because the wildcard entry types cannot be matched. Only traits this
                // type has are copied, but a value this type does not allow still throws.
                result = result.withTrait((BlockTrait) trait.getKey(), (Comparable) trait.getValue());
            }
        }
        return result;
    }

    @Override
    public BlockState incrementTrait(IntegerBlockTrait trait) {
        Preconditions.checkNotNull(trait, "trait");
        int value = ensureTrait(trait);
        // Clamps instead of throwing. For a range of 0..7, a value of 7 returns this state, while
        // 3 returns the state with 4.
        return value == trait.getRange().getEnd() ? this : withTrait(trait, value + 1);
    }

    @Override
    public BlockState decrementTrait(IntegerBlockTrait trait) {
        Preconditions.checkNotNull(trait, "trait");
        int value = ensureTrait(trait);
        // Clamps at the range start in the same way, so a value of 0 in 0..7 returns this state.
        return value == trait.getRange().getStart() ? this : withTrait(trait, value - 1);
    }

    @Override
    public BlockState toggleTrait(BooleanBlockTrait trait) {
        Preconditions.checkNotNull(trait, "trait");
        // The slot index is computed from the toggled value, not the current one.
        boolean value = !ensureTrait(trait);
        return stateForTrait(trait, value ? 1 : 0, value);
    }

    @Override
    public BlockState rotate(BlockRotation rotation) {
        return CloudBlockTransforms.rotate(this, rotation);
    }

    @Override
    public BlockState mirror(BlockMirror mirror) {
        return CloudBlockTransforms.mirror(this, mirror);
    }

    @Override
    public VoxelShape getCollisionShape() {
        // This getter and the property getters below throw IllegalStateException until
        // bindProperties has run.
        return this.data().collisionShape();
    }

    @Override
    public VoxelShape getOutlineShape() {
        return this.data().outlineShape();
    }

    @Override
    public boolean isSupported(Level level, Vector3i position) {
        Preconditions.checkNotNull(level, "level");
        Preconditions.checkNotNull(position, "position");
        // The maximum height is exclusive: Y equal to getMaxHeight is unsupported.
        if (position.getY() < level.getMinHeight() || position.getY() >= level.getMaxHeight()) {
            return false;
        }
        Block existing = level.getBlock(position);
        BlockState secondary = existing.getSecondaryState();
        // When the position holds only a liquid as its primary state, that liquid is treated as
        // the secondary layer this state would sit in.
        if (secondary == BlockStates.AIR && existing.getState().getType().isLiquid()) {
            secondary = existing.getState();
        }
        // A secondary state that cannot share the position with this state is dropped, so support
        // is judged as if the position held only this state.
        if (!BlockLayerRules.canCoexist(this, secondary)) {
            secondary = BlockStates.AIR;
        }
        return new CloudBlockSnapshot(this, secondary).isSupported(level, position);
    }

    @Override
    public float getHardness() {
        return this.data().hardness();
    }

    @Override
    public float getExplosionResistance() {
        return this.data().explosionResistance();
    }

    @Override
    public float getFriction() {
        return this.data().friction();
    }

    @Override
    public float getTranslucency() {
        return this.data().translucency();
    }

    @Override
    public float getThickness() {
        return this.data().thickness();
    }

    @Override
    public int getBurnOdds() {
        return this.data().burnOdds();
    }

    @Override
    public int getFlameOdds() {
        return this.data().flameOdds();
    }

    @Override
    public int getLightDampening() {
        return this.data().lightDampening();
    }

    @Override
    public int getLightEmission() {
        return this.data().lightEmission();
    }

    @Override
    public boolean isSolid() {
        return this.data().solid();
    }

    @Override
    public boolean requiresCorrectToolForDrops() {
        return this.data().requiresCorrectToolForDrops();
    }

    @Override
    public Color getMapColor() {
        return this.data().mapColor();
    }

    @Override
    public boolean canContainLiquidSource() {
        return this.data().canContainLiquidSource();
    }

    @Override
    public LiquidReaction getLiquidReaction() {
        return this.data().liquidReaction();
    }

    @Override
    public boolean canContainFlowingLiquid() {
        // A replaceable state never holds flowing liquid, whatever its liquid reaction allows.
        return !this.isReplaceable() && this.getLiquidReaction().allowsFlow();
    }

    @Override
    public boolean isReplaceable() {
        return this.type.is(BlockTags.REPLACEABLE);
    }

    @Override
    public LiquidState getLiquidState() {
        if (!this.type.isLiquid()) {
            // Non-liquid types return the shared empty instance, which is never cached in the
            // field.
            return EmptyLiquidState.INSTANCE;
        }

        // Reads the volatile field once into a local, then rechecks it under the lock so only one
        // instance is ever stored.
        LiquidState liquidState = this.liquidState;
        if (liquidState == null) {
            synchronized (this) {
                liquidState = this.liquidState;
                if (liquidState == null) {
                    liquidState = new CloudLiquidState(this, this.type.getLiquidType());
                    this.liquidState = liquidState;
                }
            }
        }
        return liquidState;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.type);
        if (!this.traits.isEmpty()) {
            builder.append('{');
            // Values are lowercased with Locale.ROOT, so the output does not depend on the default
            // locale.
            this.traits.forEach((trait, value) -> builder.append(trait).append('=')
                    .append(value.toString().toLowerCase(Locale.ROOT)).append(',').append(' '));
            // Every entry ends in ", ". Dropping the last space and then replacing the last comma
            // turns "type{a=x, b=y, " into "type{a=x, b=y}".
            builder.setLength(builder.length() - 1);
            builder.setCharAt(builder.length() - 1, '}');
        }
        return builder.toString();
    }

    /**
     * Keeps the iteration order of this.traits and replaces only the entry whose key is the same
     * trait instance.
     */
    private ImmutableMap<BlockTrait<?>, Comparable<?>> getTraitsWithValue(BlockTrait<?> trait, Comparable<?> comparable) {
        ImmutableMap.Builder<BlockTrait<?>, Comparable<?>> builder = ImmutableMap.builder();
        this.traits.forEach((k, v) -> {
            builder.put(k, k == trait ? comparable : v);
        });
        return builder.build();
    }

    /**
     * Integer traits skip the list search and use range arithmetic. Other traits use indexOf,
     * which compares with equals, and a result of -1 is rejected.
     */
    private static int valueIndex(BlockTrait<?> trait, Object value) {
        Preconditions.checkArgument(trait.getValueClass().isInstance(value), "Invalid value type for trait '%s': %s", trait, value);
        if (trait instanceof IntegerBlockTrait integer) {
            return integerIndex(integer, (int) value);
        }
        int index = trait.getPossibleValues().indexOf(value);
        Preconditions.checkArgument(index >= 0, "Unsupported value for trait '%s': %s", trait, value);
        return index;
    }

    private static int integerIndex(IntegerBlockTrait trait, int value) {
        if (value < trait.getRange().getStart() || value > trait.getRange().getEnd()) {
            throw new IllegalArgumentException("Value " + value + " is outside the range for trait " + trait);
        }
        // For a range of 2..5, a value of 4 gives index 2, while 1 or 6 throws before reaching
        // this line.
        return value - trait.getRange().getStart();
    }

    private BlockState stateForTrait(BlockTrait<?> trait, int index, Object value) {
        // The checks run in order: not yet initialized throws IllegalStateException, then an
        // unknown trait, an out-of-range index or an empty slot throws IllegalArgumentException.
        Preconditions.checkState(this.blockStates != null, "Block states have not been bound for type '%s'", this.type);
        BlockState[] states = this.blockStates.get(trait);
        Preconditions.checkArgument(states != null, "Trait '%s' does not exist for type '%s'", trait, this.type);
        Preconditions.checkArgument(index >= 0 && index < states.length, "Trait value '%s' is not valid for trait '%s' on type '%s'", value, trait, this.type);
        BlockState state = states[index];
        Preconditions.checkArgument(state != null, "Trait value '%s' is not valid for trait '%s' on type '%s'", value, trait, this.type);
        return state;
    }

    private BlockStateProperties data() {
        // Reads the volatile field once, so the null check and the returned value refer to the
        // same object.
        BlockStateProperties data = this.data;
        Preconditions.checkState(data != null, "Block state data has not been initialized");
        return data;
    }
}
