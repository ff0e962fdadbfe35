// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.netty.codec.compression;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.dravavex.protocol.bedrock.data.CompressionAlgorithm;
import org.dravavex.protocol.bedrock.data.PacketCompressionAlgorithm;

/**
 * Compresses a batch with zlib (deflate with the zlib header).
 */
public class ZlibCompression implements BatchCompression {

    @Override
    public CompressionAlgorithm getAlgorithm() {
        return PacketCompressionAlgorithm.ZLIB;
    }

    @Override
    public ByteBuf encode(ByteBuf uncompressed) throws IOException {
        ByteBuf compressed = Unpooled.buffer();
        try (OutputStream out = new DeflaterOutputStream(new ByteBufOutputStream(compressed))) {
            uncompressed.getBytes(uncompressed.readerIndex(), out, uncompressed.readableBytes());
        }
        return compressed;
    }

    @Override
    public ByteBuf decode(ByteBuf compressed) throws IOException {
        try (InputStream in = new InflaterInputStream(new ByteBufInputStream(compressed.duplicate()))) {
            return Unpooled.wrappedBuffer(in.readAllBytes());
        }
    }
}
