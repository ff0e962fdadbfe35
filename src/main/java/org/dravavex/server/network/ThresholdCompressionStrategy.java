/*
 * Picks compression for each batch by its uncompressed size and passes every other call straight
 * to the delegate.
 */
package org.dravavex.server.network;

import io.netty.buffer.ByteBuf;

import java.util.Objects;

import org.dravavex.protocol.bedrock.data.CompressionAlgorithm;
import org.dravavex.protocol.bedrock.data.PacketCompressionAlgorithm;
import org.dravavex.protocol.bedrock.netty.BedrockBatchWrapper;
import org.dravavex.protocol.bedrock.netty.codec.compression.BatchCompression;
import org.dravavex.protocol.bedrock.netty.codec.compression.CompressionStrategy;

/**
 * Selects the compression per batch: small outgoing batches remain uncompressed, larger ones use
 * the delegate's default compression.
 */
public class ThresholdCompressionStrategy implements CompressionStrategy {

    private final CompressionStrategy delegate;
    private final int threshold;

    public ThresholdCompressionStrategy(CompressionStrategy delegate, int threshold) {
        this.delegate = Objects.requireNonNull(delegate, "delegate");
        // A threshold of 0 leaves no batch below it, so every batch gets default compression.
        if (threshold < 0) {
            throw new IllegalArgumentException("Compression threshold must not be negative");
        }
        this.threshold = threshold;
    }

    /**
     * With threshold 256, a 100-byte batch goes out with NONE and a 256-byte one with default
     * compression. A batch with no uncompressed buffer also gets default compression.
     */
    public BatchCompression getCompression(BedrockBatchWrapper wrapper) {
        ByteBuf uncompressed = wrapper.getUncompressed();
        return uncompressed != null && uncompressed.readableBytes() < this.threshold
                ? this.delegate.getCompression(PacketCompressionAlgorithm.NONE)
                : this.delegate.getDefaultCompression();
    }

    @Override
    public BatchCompression getCompression(CompressionAlgorithm algorithm) {
        // Explicit algorithm requests ignore the threshold.
        return this.delegate.getCompression(algorithm);
    }

    @Override
    public BatchCompression getDefaultCompression() {
        return this.delegate.getDefaultCompression();
    }
}
