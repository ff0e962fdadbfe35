// Stand-in for the NBT library: only the members this server calls.
package org.dravavex.nbt;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * An immutable NBT compound. Keys keep their insertion order. Equality is by content, arrays
 * included. A typed getter returns its default when the key is missing or holds another type.
 */
public final class NbtMap extends AbstractMap<String, Object> {

    public static final NbtMap EMPTY = new NbtMap(new LinkedHashMap<>());

    private final Map<String, Object> values;

    /** Takes ownership of an already checked map. */
    NbtMap(LinkedHashMap<String, Object> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    public static NbtMapBuilder builder() {
        return new NbtMapBuilder();
    }

    public NbtMapBuilder toBuilder() {
        NbtMapBuilder builder = new NbtMapBuilder();
        builder.putAll(this);
        return builder;
    }

    @Override
    public Set<Entry<String, Object>> entrySet() {
        return values.entrySet();
    }

    @Override
    public Object get(Object key) {
        return values.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return values.containsKey(key);
    }

    @Override
    public int size() {
        return values.size();
    }

    /** Whether the key is present and holds a value of the given type. */
    public boolean containsKey(String key, NbtType<?> type) {
        Object value = values.get(key);
        return value != null && type.getTagClass().isInstance(value);
    }

    private <T> T typed(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return typed(key, String.class, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return typed(key, Integer.class, defaultValue);
    }

    public short getShort(String key, short defaultValue) {
        return typed(key, Short.class, defaultValue);
    }

    public long getLong(String key) {
        return typed(key, Long.class, 0L);
    }

    public byte getByte(String key) {
        return getByte(key, (byte) 0);
    }

    public byte getByte(String key, byte defaultValue) {
        return typed(key, Byte.class, defaultValue);
    }

    /** A boolean is stored as a byte: any non-zero byte is true. */
    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    /** A copy of the stored bytes, or an empty array. */
    public byte[] getByteArray(String key) {
        return typed(key, byte[].class, new byte[0]).clone();
    }

    public NbtMap getCompound(String key) {
        return getCompound(key, EMPTY);
    }

    public NbtMap getCompound(String key, NbtMap defaultValue) {
        return typed(key, NbtMap.class, defaultValue);
    }

    public <T> List<T> getList(String key, NbtType<T> type) {
        return getList(key, type, List.of());
    }

    /**
     * The list stored under the key when its elements have the given type. An empty list of any
     * type counts as an empty list of this one.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key, NbtType<T> type, List<T> defaultValue) {
        if (values.get(key) instanceof NbtList<?> list && (list.getType() == type || list.isEmpty())) {
            return (List<T>) list;
        }
        return defaultValue;
    }

    public void listenForInt(String key, IntConsumer consumer) {
        if (values.get(key) instanceof Integer value) consumer.accept(value);
    }

    public void listenForByte(String key, Consumer<Byte> consumer) {
        if (values.get(key) instanceof Byte value) consumer.accept(value);
    }

    public void listenForString(String key, Consumer<String> consumer) {
        if (values.get(key) instanceof String value) consumer.accept(value);
    }

    public void listenForCompound(String key, Consumer<NbtMap> consumer) {
        if (values.get(key) instanceof NbtMap value) consumer.accept(value);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Map<?, ?> map) || map.size() != values.size()) {
            return false;
        }
        for (Entry<String, Object> entry : values.entrySet()) {
            Object theirs = map.get(entry.getKey());
            if (theirs == null || !NbtValues.equal(entry.getValue(), theirs)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (Entry<String, Object> entry : values.entrySet()) {
            hash += entry.getKey().hashCode() ^ NbtValues.hash(entry.getValue());
        }
        return hash;
    }

    @Override
    public String toString() {
        return NbtValues.format(this);
    }
}
