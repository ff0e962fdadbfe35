// Stand-in for the protocol library: the stand-in wire format's frames, one batch each.
package org.dravavex.protocol.bedrock.netty.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageCodec;
import io.netty.handler.codec.CorruptedFrameException;

import java.io.IOException;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.protocol.bedrock.data.PacketCompressionAlgorithm;
import org.dravavex.protocol.bedrock.netty.BedrockBatchWrapper;
import org.dravavex.protocol.bedrock.netty.BedrockPacketWrapper;
import org.dravavex.protocol.bedrock.netty.codec.compression.BatchCompression;
import org.dravavex.protocol.bedrock.netty.codec.compression.CompressionStrategy;
import org.dravavex.protocol.bedrock.netty.codec.compression.SimpleCompressionStrategy;
import org.dravavex.protocol.bedrock.netty.codec.compression.ZlibCompression;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;

/**
 * A frame is a 4-byte big-endian length, then one byte for the batch's compression (0 none,
 * 1 zlib), then the batch's packets as a JSON array (see BedrockPacketJson), compressed as that
 * byte says. The compression strategy picks each outgoing batch's compression; incoming frames
 * are read with whichever compression they name.
 */
public class BedrockBatchCodec extends ByteToMessageCodec<BedrockBatchWrapper> {

    public static final String NAME = "bedrock-batch-codec";

    @Getter
    @Setter
    private volatile CompressionStrategy compressionStrategy = new SimpleCompressionStrategy(new ZlibCompression());

    @Override
    protected void encode(ChannelHandlerContext ctx, BedrockBatchWrapper batch, ByteBuf out) throws IOException {
        List<BedrockPacket> packets = batch.getPackets().stream().map(BedrockPacketWrapper::getPacket).toList();
        batch.setUncompressed(Unpooled.wrappedBuffer(BedrockPacketJson.writeBatch(packets)));
        BatchCompression compression = this.compressionStrategy.getCompression(batch);
        ByteBuf payload = compression.encode(batch.getUncompressed());
        batch.setAlgorithm(compression.getAlgorithm());
        out.writeInt(1 + payload.readableBytes());
        out.writeByte(((PacketCompressionAlgorithm) compression.getAlgorithm()).getId());
        out.writeBytes(payload);
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws IOException {
        if (in.readableBytes() < 4) {
            return;
        }
        int length = in.getInt(in.readerIndex());
        if (length < 1) {
            throw new CorruptedFrameException("Frame length " + length);
        }
        if (in.readableBytes() < 4 + length) {
            return;
        }
        in.skipBytes(4);
        PacketCompressionAlgorithm algorithm = PacketCompressionAlgorithm.fromId(in.readUnsignedByte());
        byte[] body = new byte[length - 1];
        in.readBytes(body);

        BedrockBatchWrapper batch = new BedrockBatchWrapper();
        batch.setAlgorithm(algorithm);
        batch.setUncompressed(this.compressionStrategy.getCompression(algorithm).decode(Unpooled.wrappedBuffer(body)));
        for (BedrockPacket packet : BedrockPacketJson.readBatch(ByteBufUtil.getBytes(batch.getUncompressed()))) {
            batch.getPackets().add(BedrockPacketWrapper.create(0, 0, 0, packet, null));
        }
        out.add(batch);
    }
}
