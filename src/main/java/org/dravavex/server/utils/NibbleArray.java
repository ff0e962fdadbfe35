/*
 * Packs 4096 four-bit values into 2048 bytes, holding an even index in the low nibble of its byte
 * and an odd index in the high one.
 */
package org.dravavex.server.utils;

/**
 * 4096 values of four bits, two to a byte.
 */
public class NibbleArray {

    private final byte[] data = new byte[2048];

    public byte get(int index) {
        // Index 5 reads byte 2 and shifts it right by 4. Valid indexes run from 0 to 4095; any
        // index outside that throws ArrayIndexOutOfBoundsException.
        return (byte) (this.data[index >> 1] >> ((index & 1) << 2) & 0xF);
    }

    public void set(int index, byte value) {
        int shift = (index & 1) << 2;
        // Clears the nibble first, then ORs in the value masked to four bits. Bits of value above
        // the fourth are dropped.
        this.data[index >> 1] = (byte) (this.data[index >> 1] & ~(0xF << shift) | (value & 0xF) << shift);
    }
}
