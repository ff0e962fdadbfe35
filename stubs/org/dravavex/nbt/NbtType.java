// Stand-in for the NBT library: only the members this server calls.
package org.dravavex.nbt;

/**
 * An NBT tag type: its binary id and the Java class that holds its values.
 */
public final class NbtType<T> {

    /** The tag kinds, in id order. */
    public enum Enum {
        END, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, BYTE_ARRAY, STRING, LIST, COMPOUND, INT_ARRAY, LONG_ARRAY
    }

    public static final NbtType<Void> END = new NbtType<>(Void.class, Enum.END);
    public static final NbtType<Byte> BYTE = new NbtType<>(Byte.class, Enum.BYTE);
    public static final NbtType<Short> SHORT = new NbtType<>(Short.class, Enum.SHORT);
    public static final NbtType<Integer> INT = new NbtType<>(Integer.class, Enum.INT);
    public static final NbtType<Long> LONG = new NbtType<>(Long.class, Enum.LONG);
    public static final NbtType<Float> FLOAT = new NbtType<>(Float.class, Enum.FLOAT);
    public static final NbtType<Double> DOUBLE = new NbtType<>(Double.class, Enum.DOUBLE);
    public static final NbtType<byte[]> BYTE_ARRAY = new NbtType<>(byte[].class, Enum.BYTE_ARRAY);
    public static final NbtType<String> STRING = new NbtType<>(String.class, Enum.STRING);
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final NbtType<NbtList<?>> LIST = new NbtType<>((Class) NbtList.class, Enum.LIST);
    public static final NbtType<NbtMap> COMPOUND = new NbtType<>(NbtMap.class, Enum.COMPOUND);
    public static final NbtType<int[]> INT_ARRAY = new NbtType<>(int[].class, Enum.INT_ARRAY);
    public static final NbtType<long[]> LONG_ARRAY = new NbtType<>(long[].class, Enum.LONG_ARRAY);

    private static final NbtType<?>[] BY_ID = {
            END, BYTE, SHORT, INT, LONG, FLOAT, DOUBLE, BYTE_ARRAY, STRING, LIST, COMPOUND, INT_ARRAY, LONG_ARRAY
    };

    private final Class<T> tagClass;
    private final Enum enumeration;

    private NbtType(Class<T> tagClass, Enum enumeration) {
        this.tagClass = tagClass;
        this.enumeration = enumeration;
    }

    /**
     * This is package-private in this stub, while the library's getTagClass is public.
     */
    Class<T> getTagClass() {
        return tagClass;
    }

    /**
     * This is package-private in this stub, while the library's getId is public.
     */
    int getId() {
        return enumeration.ordinal();
    }

    public Enum getEnum() {
        return enumeration;
    }

    /** The conventional tag name, e.g. {@code TAG_Compound}. */
    public String getTypeName() {
        return switch (enumeration) {
            case END -> "TAG_End";
            case BYTE -> "TAG_Byte";
            case SHORT -> "TAG_Short";
            case INT -> "TAG_Int";
            case LONG -> "TAG_Long";
            case FLOAT -> "TAG_Float";
            case DOUBLE -> "TAG_Double";
            case BYTE_ARRAY -> "TAG_Byte_Array";
            case STRING -> "TAG_String";
            case LIST -> "TAG_List";
            case COMPOUND -> "TAG_Compound";
            case INT_ARRAY -> "TAG_Int_Array";
            case LONG_ARRAY -> "TAG_Long_Array";
        };
    }

    static NbtType<?> byId(int id) {
        if (id < 0 || id >= BY_ID.length) {
            throw new IllegalArgumentException("Unknown NBT tag id " + id);
        }
        return BY_ID[id];
    }

    /** The type whose values have the given class (subclasses of NbtMap and NbtList included). */
    public static NbtType<?> byClass(Class<?> type) {
        for (int id = 1; id < BY_ID.length; id++) {
            if (BY_ID[id].tagClass.isAssignableFrom(type)) {
                return BY_ID[id];
            }
        }
        throw new IllegalArgumentException("No NBT type holds " + type.getName());
    }

    @Override
    public String toString() {
        return getTypeName();
    }
}
