// Stand-in for the NBT library: only the members this server calls.
package org.dravavex.nbt;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Writes named tags in the binary NBT format, big-endian (Java DataOutput style, modified UTF-8
 * strings) or little-endian (UTF-8 strings).
 */
public final class NBTOutputStream implements Closeable {

    private final DataOutputStream out;
    private final boolean littleEndian;

    NBTOutputStream(OutputStream out, boolean littleEndian) {
        this.out = new DataOutputStream(out);
        this.littleEndian = littleEndian;
    }

    /** Writes the value as a root tag with an empty name. */
    public void writeTag(Object value) throws IOException {
        NbtType<?> type = typeOf(value);
        out.writeByte(type.getId());
        writeString("");
        writeValue(value, type);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    private static NbtType<?> typeOf(Object value) throws IOException {
        if (value == null) {
            throw new IOException("NBT cannot hold null");
        }
        try {
            return NbtType.byClass(value.getClass());
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }

    private void writeValue(Object value, NbtType<?> type) throws IOException {
        switch (type.getEnum()) {
            case END -> throw new IOException("An end tag has no value");
            case BYTE -> out.writeByte((Byte) value);
            case SHORT -> writeShort((Short) value);
            case INT -> writeInt((Integer) value);
            case LONG -> writeLong((Long) value);
            case FLOAT -> writeInt(Float.floatToRawIntBits((Float) value));
            case DOUBLE -> writeLong(Double.doubleToRawLongBits((Double) value));
            case STRING -> writeString((String) value);
            case BYTE_ARRAY -> {
                byte[] array = (byte[]) value;
                writeInt(array.length);
                out.write(array);
            }
            case INT_ARRAY -> {
                int[] array = (int[]) value;
                writeInt(array.length);
                for (int element : array) writeInt(element);
            }
            case LONG_ARRAY -> {
                long[] array = (long[]) value;
                writeInt(array.length);
                for (long element : array) writeLong(element);
            }
            case LIST -> {
                NbtList<?> list = (NbtList<?>) value;
                out.writeByte(list.getType().getId());
                writeInt(list.size());
                for (Object element : (List<?>) list) writeValue(element, list.getType());
            }
            case COMPOUND -> {
                for (Map.Entry<String, Object> entry : ((NbtMap) value).entrySet()) {
                    NbtType<?> entryType = typeOf(entry.getValue());
                    out.writeByte(entryType.getId());
                    writeString(entry.getKey());
                    writeValue(entry.getValue(), entryType);
                }
                out.writeByte(NbtType.END.getId());
            }
        }
    }

    private void writeShort(short value) throws IOException {
        out.writeShort(littleEndian ? Short.reverseBytes(value) : value);
    }

    private void writeInt(int value) throws IOException {
        out.writeInt(littleEndian ? Integer.reverseBytes(value) : value);
    }

    private void writeLong(long value) throws IOException {
        out.writeLong(littleEndian ? Long.reverseBytes(value) : value);
    }

    private void writeString(String value) throws IOException {
        if (!littleEndian) {
            out.writeUTF(value);
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0xFFFF) {
            throw new IOException("NBT string longer than 65535 bytes");
        }
        writeShort((short) bytes.length);
        out.write(bytes);
    }
}
