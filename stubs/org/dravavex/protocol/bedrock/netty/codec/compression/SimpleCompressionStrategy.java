// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.netty.codec.compression;

import org.dravavex.protocol.bedrock.data.CompressionAlgorithm;
import org.dravavex.protocol.bedrock.data.PacketCompressionAlgorithm;
import org.dravavex.protocol.bedrock.netty.BedrockBatchWrapper;

/**
 * Sends every batch with one default compression; any algorithm can still be asked for by name.
 */
public class SimpleCompressionStrategy implements CompressionStrategy {

    private static final BatchCompression NONE = new NoopCompression();
    private static final BatchCompression ZLIB = new ZlibCompression();

    private final BatchCompression defaultCompression;

    public SimpleCompressionStrategy(BatchCompression defaultCompression) {
        this.defaultCompression = defaultCompression;
    }

    @Override
    public BatchCompression getCompression(BedrockBatchWrapper wrapper) {
        return this.defaultCompression;
    }

    @Override
    public BatchCompression getCompression(CompressionAlgorithm algorithm) {
        if (algorithm == this.defaultCompression.getAlgorithm()) {
            return this.defaultCompression;
        }
        if (algorithm == PacketCompressionAlgorithm.NONE) {
            return NONE;
        }
        if (algorithm == PacketCompressionAlgorithm.ZLIB) {
            return ZLIB;
        }
        throw new IllegalArgumentException("Unsupported compression " + algorithm);
    }

    @Override
    public BatchCompression getDefaultCompression() {
        return this.defaultCompression;
    }
}
