package org.dravavex.server.nbt;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.nbt.NbtType;

/**
 * The NBT type a mapped value is written as; {@link #AUTO} leaves it to the value.
 */
public enum NbtTagType {
    AUTO(null),
    BYTE(NbtType.BYTE),
    SHORT(NbtType.SHORT),
    INT(NbtType.INT),
    LONG(NbtType.LONG),
    FLOAT(NbtType.FLOAT),
    DOUBLE(NbtType.DOUBLE),
    STRING(NbtType.STRING),
    BYTE_ARRAY(NbtType.BYTE_ARRAY),
    INT_ARRAY(NbtType.INT_ARRAY),
    LONG_ARRAY(NbtType.LONG_ARRAY),
    LIST(NbtType.LIST),
    COMPOUND(NbtType.COMPOUND);

    private final @Nullable NbtType<?> nbtType;

    NbtTagType(@Nullable NbtType<?> nbtType) {
        this.nbtType = nbtType;
    }

    /**
     * The library's tag type; null for {@link #AUTO}.
     */
    public @Nullable NbtType<?> getNbtType() {
        return nbtType;
    }
}
