// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.netty.codec.compression;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

import org.dravavex.protocol.bedrock.data.CompressionAlgorithm;

/**
 * A compression a batch is sent with; see NoopCompression and ZlibCompression.
 */
public interface BatchCompression {

    CompressionAlgorithm getAlgorithm();

    ByteBuf encode(ByteBuf uncompressed) throws IOException;

    ByteBuf decode(ByteBuf compressed) throws IOException;
}
