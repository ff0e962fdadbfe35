/*
 * Keeps namespaced values in one immutable NBT compound, replacing the whole map on each change
 * and calling the supplied callback only when the stored contents actually change. Keys must have
 * a non-empty namespace and path and are stored under their string form. Each value is encoded by
 * its data type into one of ten primitive classes before storage and decoded back on read. load
 * and save move the compound into and out of a host tag under STORAGE_KEY; load replaces the
 * values without calling the callback.
 */
package org.dravavex.server.persistence;

import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.dravavex.api.persistence.PersistentDataContainer;
import org.dravavex.api.persistence.PersistentDataType;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;

public class CloudPersistentDataContainer implements PersistentDataContainer {
    public static final String STORAGE_KEY = "CloudburstPluginData";

    /**
     * Only these primitive classes may be stored; storageType rejects any data type whose
     * primitive class is outside this set.
     */
    private static final Set<Class<?>> STORAGE_TYPES = Set.of(
            Byte.class, Short.class, Integer.class, Long.class, Float.class, Double.class,
            String.class, byte[].class, int[].class, long[].class);

    private final Runnable onChange;
    /**
     * Never mutated in place: every change builds a new map and reassigns this field.
     */
    private NbtMap values = NbtMap.EMPTY;

    public CloudPersistentDataContainer(Runnable onChange) {
        this.onChange = Objects.requireNonNull(onChange, "onChange");
    }

    @Override
    public boolean has(Identifier key) {
        return values.containsKey(keyName(key));
    }

    @Override
    public boolean has(Identifier key, PersistentDataType<?, ?> type) {
        // isInstance is false for null, so a missing key gives false, as does a stored Integer
        // checked against a type whose primitive is Long.
        return storageType(type).isInstance(values.get(keyName(key)));
    }

    @Override
    public <P, C> Optional<C> get(Identifier key, PersistentDataType<P, C> type) {
        var value = values.get(keyName(key));
        var storageType = storageType(type);
        return storageType.isInstance(value)
                ? Optional.of(type.fromPrimitive(storageType.cast(copy(value))))
                : Optional.empty();
    }

    @Override
    public Set<Identifier> getKeys() {
        var keys = new HashSet<Identifier>();
        for (var name : values.keySet()) {
            // Names without a colon, or starting with one such as ":bar", cannot be valid keys and
            // are skipped before parsing.
            if (name.indexOf(':') <= 0) {
                continue;
            }
            try {
                var key = Identifier.parse(name);
                // Requiring the parsed key to print back as the same name drops any name that
                // parsing would normalise, so every returned key maps to a stored entry.
                if (isUsableKey(key) && name.equals(key.toString())) {
                    keys.add(key);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        return Set.copyOf(keys);
    }

    @Override
    public <P, C> void set(Identifier key, PersistentDataType<P, C> type, C value) {
        var name = keyName(key);
        var storageType = storageType(type);
        var encoded = storageType.cast(Objects.requireNonNull(type.toPrimitive(Objects.requireNonNull(value, "value")), "encoded value"));
        // deepEquals compares arrays by content, so setting an equal value again neither rebuilds
        // the map nor calls onChange.
        if (Objects.deepEquals(values.get(name), encoded)) {
            return;
        }
        var updated = values.toBuilder();
        // Stores a private clone so later changes to the caller's array do not alter the stored
        // data.
        updated.put(name, copy(encoded));
        values = updated.build();
        onChange.run();
    }

    @Override
    public void remove(Identifier key) {
        var name = keyName(key);
        if (!values.containsKey(name)) {
            return;
        }
        NbtMapBuilder updated = values.toBuilder();
        updated.remove(name);
        this.values = updated.build();
        this.onChange.run();
    }

    public void load(NbtMap tag) {
        // A tag without the compound leaves the container empty.
        this.values = tag.getCompound(STORAGE_KEY, NbtMap.EMPTY);
    }

    public void save(NbtMapBuilder tag) {
        // An empty container removes the entry instead of writing an empty compound.
        if (this.values.isEmpty()) {
            tag.remove(STORAGE_KEY);
        } else {
            tag.putCompound(STORAGE_KEY, this.values);
        }
    }

    private static String keyName(Identifier key) {
        if (!isUsableKey(Objects.requireNonNull(key, "key"))) {
            throw new IllegalArgumentException("Persistent data requires a non-empty namespace and path");
        }
        return key.toString();
    }

    private static boolean isUsableKey(Identifier key) {
        return !key.getNamespace().isEmpty() && !key.getName().isEmpty();
    }

    private static <P> Class<P> storageType(PersistentDataType<P, ?> type) {
        var storageType = Objects.requireNonNull(type, "type").getPrimitiveType();
        // A null primitive class is rejected the same way as an unsupported one.
        if (storageType == null || !STORAGE_TYPES.contains(storageType)) {
            throw new IllegalArgumentException("Unsupported persistent data storage type: " + storageType);
        }
        return storageType;
    }

    // Arrays are mutable, so they are copied on the way in and out.
    private static Object copy(Object value) {
        return switch (value) {
            case byte[] array -> array.clone();
            case int[] array -> array.clone();
            case long[] array -> array.clone();
            default -> value;
        };
    }
}
