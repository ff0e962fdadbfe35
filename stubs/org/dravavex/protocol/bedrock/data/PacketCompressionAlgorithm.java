// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

/**
 * The compressions of the stand-in wire format, each with the byte that marks it in a frame.
 */
public enum PacketCompressionAlgorithm implements CompressionAlgorithm {
    NONE(0),
    ZLIB(1);

    private final int id;

    PacketCompressionAlgorithm(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public static PacketCompressionAlgorithm fromId(int id) {
        for (PacketCompressionAlgorithm algorithm : values()) {
            if (algorithm.id == id) {
                return algorithm;
            }
        }
        throw new IllegalArgumentException("Unknown compression " + id);
    }
}
