// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.netty.codec.compression;

import io.netty.buffer.ByteBuf;

import org.dravavex.protocol.bedrock.data.CompressionAlgorithm;
import org.dravavex.protocol.bedrock.data.PacketCompressionAlgorithm;

/**
 * Sends a batch as it is.
 */
public class NoopCompression implements BatchCompression {

    @Override
    public CompressionAlgorithm getAlgorithm() {
        return PacketCompressionAlgorithm.NONE;
    }

    @Override
    public ByteBuf encode(ByteBuf uncompressed) {
        return uncompressed.duplicate();
    }

    @Override
    public ByteBuf decode(ByteBuf compressed) {
        return compressed.duplicate();
    }
}
