// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.netty.codec.compression;

import org.dravavex.protocol.bedrock.data.CompressionAlgorithm;
import org.dravavex.protocol.bedrock.netty.BedrockBatchWrapper;

/**
 * Chooses the compression of each outgoing batch; the codec asks it once per batch, with the
 * batch's uncompressed bytes in hand.
 */
public interface CompressionStrategy {

    BatchCompression getCompression(BedrockBatchWrapper wrapper);

    BatchCompression getCompression(CompressionAlgorithm algorithm);

    BatchCompression getDefaultCompression();
}
