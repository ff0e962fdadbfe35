/*
 * Collects an item type, a count and a component map, then build passes them to ItemStack.create.
 * That method copies the map, so later builder changes never reach a stack already built.
 */
package org.dravavex.api.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Makes an {@link ItemStack}: a type, a count (1 unless set) and data components.
 */
public final class ItemStackBuilder {

    /**
     * Package-private so ItemStack.toBuilder can copy a stack's data in; insertion order carries
     * over into the built stack.
     */
    final Map<ItemDataComponentType<?>, Object> components = new LinkedHashMap<>();
    private @Nullable ItemType itemType;
    private int amount = 1;

    ItemStackBuilder() {
    }

    public ItemStackBuilder itemType(ItemType itemType) {
        this.itemType = Objects.requireNonNull(itemType, "itemType");
        return this;
    }

    public ItemStackBuilder amount(int amount) {
        this.amount = amount;
        return this;
    }

    public <T> ItemStackBuilder setData(ItemDataComponentType<T> type, T value) {
        this.components.put(type, Objects.requireNonNull(value, "value"));
        return this;
    }

    public ItemStackBuilder removeData(ItemDataComponentType<?> type) {
        this.components.remove(type);
        return this;
    }

    public ItemStackBuilder clearData() {
        this.components.clear();
        return this;
    }

    public ItemStack build() {
        // Throws IllegalArgumentException if no type was set; a count of 0 or less, or AIR, yields
        // ItemStack.EMPTY.
        return ItemStack.create(this.itemType, this.amount, this.components);
    }
}
