/*
 * Builds and parses chunk keys in the LevelDB layout: little-endian x and z ints, a dimension int
 * only when the dimension is not 0, then a tag byte, plus a trailing Y byte for section keys.
 */
package org.dravavex.server.level.provider.migration;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import lombok.experimental.UtilityClass;

@UtilityClass
public class NukkitLevelDBKeys {

    public static byte[] key(int x, int z, int dimension, int tag) {
        // Dimension 0 has no dimension field. For example, key(1, -1, 0, t) is 9 bytes: 01 00 00
        // 00, FF FF FF FF, t. For dimension 1 the key is 13 bytes.
        ByteBuffer key = ByteBuffer.allocate(dimension == 0 ? 9 : 13).order(ByteOrder.LITTLE_ENDIAN);
        key.putInt(x).putInt(z);
        if (dimension != 0) {
            key.putInt(dimension);
        }
        return key.put((byte) tag).array();
    }

    public static byte[] section(int x, int z, int dimension, int y) {
        // Y must fit a signed byte, from -128 to 127.
        if (y < Byte.MIN_VALUE || y > Byte.MAX_VALUE) {
            throw new IllegalArgumentException("Section Y cannot be encoded: " + y);
        }
        byte[] prefix = key(x, z, dimension, 0x2F);
        return ByteBuffer.allocate(prefix.length + 1).put(prefix).put((byte) y).array();
    }

    public static Optional<ChunkAddress> chunk(byte[] key) {
        int tagOffset;
        // The key length alone tells whether the dimension field is present. Lengths 9 and 13 fit
        // plain records, and 10 and 14 fit section keys with their extra Y byte.
        if (key.length == 9 || key.length == 10) {
            tagOffset = 8;
        } else if (key.length == 13 || key.length == 14) {
            tagOffset = 12;
        } else {
            return Optional.empty();
        }

        int tag = key[tagOffset] & 0xFF;
        // A key counts only if it is a 0x2F section key with exactly one trailing byte, or one of
        // the listed record tags with nothing after the tag.
        boolean section = tag == 0x2F && key.length == tagOffset + 2;
        boolean record = key.length == tagOffset + 1 && (tag == 0x2C || tag == 0x76 || tag == 0x30 || tag == 0x31 || tag == 0x32);
        if (!section && !record) {
            return Optional.empty();
        }

        ByteBuffer data = ByteBuffer.wrap(key).order(ByteOrder.LITTLE_ENDIAN);
        int x = data.getInt();
        int z = data.getInt();
        // Keys without a dimension field map to dimension 0.
        int dimension = tagOffset == 12 ? data.getInt() : 0;
        return Optional.of(new ChunkAddress(x, z, dimension));
    }

    public record ChunkAddress(int x, int z, int dimension) {
    }
}
