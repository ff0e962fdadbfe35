// Stand-in for the NBT library: only the members this server calls.
package org.dravavex.nbt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A mutable, ordered compound under construction. Values are checked to be NBT values when the
 * compound is built.
 */
@SuppressWarnings("serial")
public final class NbtMapBuilder extends LinkedHashMap<String, Object> {

    NbtMapBuilder() {
    }

    public NbtMap build() {
        if (isEmpty()) {
            return NbtMap.EMPTY;
        }
        LinkedHashMap<String, Object> values = new LinkedHashMap<>(this);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getKey() == null) {
                throw new NullPointerException("NBT keys cannot be null");
            }
            NbtValues.check(entry.getValue());
        }
        return new NbtMap(values);
    }

    public NbtMapBuilder putBoolean(String key, boolean value) {
        put(key, (byte) (value ? 1 : 0));
        return this;
    }

    public NbtMapBuilder putByte(String key, byte value) {
        put(key, value);
        return this;
    }

    public NbtMapBuilder putShort(String key, short value) {
        put(key, value);
        return this;
    }

    public NbtMapBuilder putInt(String key, int value) {
        put(key, value);
        return this;
    }

    public NbtMapBuilder putLong(String key, long value) {
        put(key, value);
        return this;
    }

    public NbtMapBuilder putFloat(String key, float value) {
        put(key, value);
        return this;
    }

    public NbtMapBuilder putDouble(String key, double value) {
        put(key, value);
        return this;
    }

    public NbtMapBuilder putString(String key, String value) {
        put(key, value);
        return this;
    }

    public NbtMapBuilder putByteArray(String key, byte[] value) {
        put(key, value.clone());
        return this;
    }

    public NbtMapBuilder putCompound(String key, NbtMap value) {
        put(key, value);
        return this;
    }

    public <T> NbtMapBuilder putList(String key, NbtType<T> type, List<? extends T> values) {
        put(key, new NbtList<>(type, values));
        return this;
    }
}
