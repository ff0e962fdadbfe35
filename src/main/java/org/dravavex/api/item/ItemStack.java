package org.dravavex.api.item;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.google.common.base.Preconditions;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.registry.ItemRegistry;

/**
 * A number of items of one type with their data; a value: every change makes a new stack. The item
 * registry must exist before this class is first read.
 */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(ItemTypes.AIR, 0, Map.of());

    private final ItemType type;
    private final int count;
    private final Map<ItemDataComponentType<?>, Object> components;

    ItemStack(ItemType type, int count, Map<ItemDataComponentType<?>, Object> components) {
        this.type = Objects.requireNonNull(type, "type");
        this.count = count;
        this.components = components;
    }

    public static ItemStack from(ItemType type) {
        return from(type, 1);
    }

    public static ItemStack from(ItemType type, int count) {
        return builder(type).amount(count).build();
    }

    /**
     * One block item placing the state; the state is kept on the stack unless it is its type's default.
     */
    public static ItemStack from(BlockState state) {
        ItemType type = ItemRegistry.get().getType(state.getType().getId())
                .orElseThrow(() -> new IllegalArgumentException("No item for block " + state.getType().getId()));
        ItemStackBuilder builder = builder(type);
        if (state != state.getType().getDefaultState()) {
            builder.setData(ItemDataComponents.BLOCK_STATE, state);
        }
        return builder.build();
    }

    public static ItemStackBuilder builder() {
        return new ItemStackBuilder();
    }

    public static ItemStackBuilder builder(ItemType type) {
        ItemStackBuilder builder = new ItemStackBuilder().itemType(type);
        ItemRegistry.get().initData(type, builder);
        return builder;
    }

    public ItemStackBuilder toBuilder() {
        ItemStackBuilder builder = new ItemStackBuilder().itemType(this.type).amount(this.count);
        builder.components.putAll(this.components);
        return builder;
    }

    public ItemType getType() {
        return this.type;
    }

    public int getCount() {
        return this.count;
    }

    public boolean isEmpty() {
        return this.count <= 0 || this.type == ItemTypes.AIR;
    }

    /**
     * The same items in another number; none is {@link #EMPTY}.
     */
    public ItemStack withCount(int count) {
        if (count == this.count) {
            return this;
        }
        // The components are already an unmodifiable copy, so they are shared, not copied again.
        return count <= 0 || this.type == ItemTypes.AIR ? EMPTY : new ItemStack(this.type, count, this.components);
    }

    public ItemStack decreaseCount() {
        return decreaseCount(1);
    }

    public ItemStack decreaseCount(int amount) {
        return withCount(this.count - amount);
    }

    public ItemStack increaseCount(int amount) {
        return withCount(this.count + amount);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(ItemDataComponentType<T> type) {
        return (T) this.components.get(type);
    }

    public <T> T getOrDefault(ItemDataComponentType<T> type, T defaultValue) {
        T value = get(type);
        return value == null ? defaultValue : value;
    }

    public Map<ItemDataComponentType<?>, Object> getDataComponents() {
        return this.components;
    }

    /**
     * The state a block item places: its own, else its block type's default; empty for other items.
     */
    public Optional<BlockState> getBlockState() {
        BlockState state = get(ItemDataComponents.BLOCK_STATE);
        if (state != null) {
            return Optional.of(state);
        }
        return BlockRegistry.get().getType(this.type.getId()).map(blockType -> blockType.getDefaultState());
    }

    /**
     * The same stack, but with no block state kept when it is its block type's default one, as
     * {@link #from(BlockState)} keeps none.
     */
    public ItemStack normalizeBlockState() {
        BlockState state = get(ItemDataComponents.BLOCK_STATE);
        return state != null && state == state.getType().getDefaultState()
                ? toBuilder().removeData(ItemDataComponents.BLOCK_STATE).build() : this;
    }

    public int getDamage() {
        return getOrDefault(ItemDataComponents.DAMAGE, 0);
    }

    public boolean hasDamage() {
        return getDamage() > 0;
    }

    public ItemStack withDamage(int damage) {
        return damage <= 0 ? resetDamage() : toBuilder().setData(ItemDataComponents.DAMAGE, damage).build();
    }

    /**
     * The stack with its damage lowered by the amount, at least to none.
     */
    public ItemStack repair(int amount) {
        return withDamage(getDamage() - amount);
    }

    public ItemStack resetDamage() {
        return hasDamage() ? toBuilder().removeData(ItemDataComponents.DAMAGE).build() : this;
    }

    public boolean isUnbreakable() {
        return getOrDefault(ItemDataComponents.UNBREAKABLE, false);
    }

    /**
     * Same type and data, whatever the counts.
     */
    public boolean isSimilar(ItemStack other) {
        return this.type == other.type && this.components.equals(other.components);
    }

    public boolean isStackableWith(ItemStack other) {
        return !isEmpty() && !other.isEmpty() && isSimilar(other);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof ItemStack stack && (isEmpty() && stack.isEmpty()
                || this.count == stack.count && isSimilar(stack));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : Objects.hash(this.type, this.count, this.components);
    }

    @Override
    public String toString() {
        return isEmpty() ? "ItemStack(EMPTY)" : "ItemStack(" + this.type.getId() + " x" + this.count
                + (this.components.isEmpty() ? "" : ", " + this.components) + ")";
    }

    static ItemStack create(@Nullable ItemType type, int count, Map<ItemDataComponentType<?>, Object> components) {
        Preconditions.checkArgument(type != null, "An item stack needs an item type");
        if (count <= 0 || type == ItemTypes.AIR) {
            return EMPTY;
        }
        return new ItemStack(type, count, Collections.unmodifiableMap(new LinkedHashMap<>(components)));
    }
}
