// Stand-in for the NBT library: only the members this server calls.
package org.dravavex.nbt;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads named tags in the binary NBT format, big-endian (Java DataInput style, modified UTF-8
 * strings) or little-endian (UTF-8 strings). It never reads past the tag it returns.
 */
public final class NBTInputStream implements Closeable {

    private static final int MAX_DEPTH = 512;
    private static final int CHUNK = 1 << 16;

    private final DataInputStream in;
    private final boolean littleEndian;

    NBTInputStream(InputStream in, boolean littleEndian) {
        this.in = new DataInputStream(in);
        this.littleEndian = littleEndian;
    }

    /** Reads one root tag and returns its value (its name is dropped); null for a lone end tag. */
    public Object readTag() throws IOException {
        NbtType<?> type = type(in.readUnsignedByte());
        if (type == NbtType.END) {
            return null;
        }
        readString();
        return readValue(type, 0);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private static NbtType<?> type(int id) throws IOException {
        try {
            return NbtType.byId(id);
        } catch (IllegalArgumentException e) {
            throw new IOException(e.getMessage());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object readValue(NbtType<?> type, int depth) throws IOException {
        if (depth > MAX_DEPTH) {
            throw new IOException("NBT nested deeper than " + MAX_DEPTH);
        }
        return switch (type.getEnum()) {
            case END -> throw new IOException("Unexpected end tag");
            case BYTE -> in.readByte();
            case SHORT -> readShort();
            case INT -> readInt();
            case LONG -> readLong();
            case FLOAT -> Float.intBitsToFloat(readInt());
            case DOUBLE -> Double.longBitsToDouble(readLong());
            case STRING -> readString();
            case BYTE_ARRAY -> {
                int length = readLength();
                byte[] array = new byte[0];
                for (int done = 0; done < length; ) {
                    int step = Math.min(CHUNK, length - done);
                    array = Arrays.copyOf(array, done + step);
                    in.readFully(array, done, step);
                    done += step;
                }
                yield array;
            }
            case INT_ARRAY -> {
                int length = readLength();
                int[] array = new int[Math.min(length, CHUNK)];
                for (int i = 0; i < length; i++) {
                    if (i == array.length) array = Arrays.copyOf(array, Math.min(length, array.length * 2));
                    array[i] = readInt();
                }
                yield array;
            }
            case LONG_ARRAY -> {
                int length = readLength();
                long[] array = new long[Math.min(length, CHUNK)];
                for (int i = 0; i < length; i++) {
                    if (i == array.length) array = Arrays.copyOf(array, Math.min(length, array.length * 2));
                    array[i] = readLong();
                }
                yield array;
            }
            case LIST -> {
                NbtType<?> elementType = type(in.readUnsignedByte());
                int length = readLength();
                if (elementType == NbtType.END && length > 0) {
                    throw new IOException("A list of end tags must be empty");
                }
                List<Object> elements = new ArrayList<>(Math.min(length, 1024));
                for (int i = 0; i < length; i++) {
                    elements.add(readValue(elementType, depth + 1));
                }
                yield new NbtList(elementType, elements);
            }
            case COMPOUND -> {
                LinkedHashMap<String, Object> values = new LinkedHashMap<>();
                for (NbtType<?> entryType; (entryType = type(in.readUnsignedByte())) != NbtType.END; ) {
                    String name = readString();
                    values.put(name, readValue(entryType, depth + 1));
                }
                yield values.isEmpty() ? NbtMap.EMPTY : new NbtMap(values);
            }
        };
    }

    private int readLength() throws IOException {
        int length = readInt();
        if (length < 0) {
            throw new IOException("Negative NBT length " + length);
        }
        return length;
    }

    private short readShort() throws IOException {
        short value = in.readShort();
        return littleEndian ? Short.reverseBytes(value) : value;
    }

    private int readInt() throws IOException {
        int value = in.readInt();
        return littleEndian ? Integer.reverseBytes(value) : value;
    }

    private long readLong() throws IOException {
        long value = in.readLong();
        return littleEndian ? Long.reverseBytes(value) : value;
    }

    private String readString() throws IOException {
        if (!littleEndian) {
            return in.readUTF();
        }
        byte[] bytes = new byte[Short.toUnsignedInt(readShort())];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
