package org.dravavex.server.block;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTagKey;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.LiquidType;
import org.dravavex.api.block.LiquidTypes;
import org.dravavex.api.block.trait.BlockTrait;
import org.dravavex.api.util.Identifier;

/**
 * A block type with one state for every combination of its trait values, made and bound when the
 * type is made. Tags, liquid and slab family are bound once by the palette.
 */
public class CloudBlockType implements BlockType {
    @Getter
    private final Identifier id;
    @Getter
    private final List<BlockTrait<?>> traits;
    private final Map<Map<BlockTrait<?>, Comparable<?>>, BlockState> states;
    @Getter
    private final BlockState defaultState;
    private volatile @Nullable Set<BlockTagKey> tags;
    @Getter
    private volatile LiquidType liquidType = LiquidTypes.EMPTY;
    @Getter
    private volatile @Nullable SlabFamily slabFamily;

    public CloudBlockType(Identifier id, BlockTrait<?>... traits) {
        this.id = Preconditions.checkNotNull(id, "id");
        this.traits = List.of(traits);

        List<List<Comparable<?>>> values = new ArrayList<>();
        for (BlockTrait<?> trait : this.traits) {
            values.add(List.copyOf(trait.getPossibleValues()));
        }
        // The first combination holds every trait's first value, which makes it the default.
        Map<Map<BlockTrait<?>, Comparable<?>>, BlockState> states = new LinkedHashMap<>();
        for (List<Comparable<?>> combination : Lists.cartesianProduct(values)) {
            ImmutableMap.Builder<BlockTrait<?>, Comparable<?>> key = ImmutableMap.builder();
            for (int i = 0; i < combination.size(); i++) {
                key.put(this.traits.get(i), combination.get(i));
            }
            Map<BlockTrait<?>, Comparable<?>> traitValues = key.build();
            states.put(traitValues, new CloudBlockState(this, traitValues));
        }
        this.states = Collections.unmodifiableMap(states);
        for (BlockState state : states.values()) {
            ((CloudBlockState) state).initialize(this.states);
        }
        this.defaultState = states.values().iterator().next();
    }

    /**
     * Every state of the type, the default first.
     */
    public Collection<BlockState> getStates() {
        return this.states.values();
    }

    /**
     * Binds what the palette data says of the type; a second call throws.
     */
    synchronized void bind(Set<BlockTagKey> tags, LiquidType liquidType, @Nullable SlabFamily slabFamily) {
        Preconditions.checkState(this.tags == null, "Block type %s has already been bound", this.id);
        this.liquidType = liquidType;
        this.slabFamily = slabFamily;
        this.tags = Set.copyOf(tags);
    }

    @Override
    public boolean is(BlockTagKey tag) {
        Set<BlockTagKey> tags = this.tags;
        return tags != null && tags.contains(tag);
    }

    @Override
    public boolean isLiquid() {
        return this.liquidType != LiquidTypes.EMPTY;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
