package org.dravavex.api.item;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.dravavex.api.util.Identifier;

/**
 * The key of a piece of data an item stack carries, with the class of its values.
 */
public final class ItemDataComponentType<T> {

    private static final Map<Identifier, ItemDataComponentType<?>> TYPES = new ConcurrentHashMap<>();

    private final Identifier id;
    private final Class<T> valueType;

    private ItemDataComponentType(Identifier id, Class<T> valueType) {
        this.id = id;
        this.valueType = valueType;
    }

    @SuppressWarnings("unchecked")
    static <T> ItemDataComponentType<T> of(String id, Class<? super T> valueType) {
        var type = new ItemDataComponentType<>(Identifier.parse(id), (Class<T>) valueType);
        if (TYPES.putIfAbsent(type.id, type) != null) {
            throw new IllegalArgumentException("Item data component registered twice: " + id);
        }
        return type;
    }

    public static Optional<ItemDataComponentType<?>> get(Identifier id) {
        // Reading a constant makes sure every built-in type has registered itself.
        Objects.requireNonNull(ItemDataComponents.CUSTOM_NAME);
        return Optional.ofNullable(TYPES.get(id));
    }

    public Identifier getId() {
        return this.id;
    }

    public Class<T> getValueType() {
        return this.valueType;
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
