// Stand-in for the NBT library: only the members this server calls.
package org.dravavex.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Factories for NBT readers and writers, and a deep copy.
 */
public final class NbtUtils {

    private NbtUtils() {
    }

    /** Little-endian, unbuffered: it reads no byte past each tag. */
    public static NBTInputStream createReaderLE(InputStream stream) {
        return new NBTInputStream(stream, true);
    }

    public static NBTOutputStream createWriterLE(OutputStream stream) {
        return new NBTOutputStream(stream, true);
    }

    /** Gzip-compressed, big-endian. */
    public static NBTInputStream createGZIPReader(InputStream stream) throws IOException {
        return new NBTInputStream(new BufferedInputStream(new GZIPInputStream(stream)), false);
    }

    /** Gzip-compressed, big-endian; closing the writer finishes the gzip stream. */
    public static NBTOutputStream createGZIPWriter(OutputStream stream) throws IOException {
        return new NBTOutputStream(new BufferedOutputStream(new GZIPOutputStream(stream)), false);
    }

    /** A deep copy of an NBT value: arrays are cloned, compounds and lists rebuilt. */
    @SuppressWarnings("unchecked")
    public static <T> T copy(T value) {
        return (T) NbtValues.copy(value);
    }
}
