// Stand-in for the game client, which is not rebuilt: it speaks the stand-in wire format (see
// BedrockBatchCodec) over TCP, typed packets in and received packets out as JSON lines.
package org.dravavex.protocol.client;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.MultiThreadIoEventLoopGroup;
import io.netty.channel.nio.NioIoHandler;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import org.dravavex.protocol.bedrock.data.PacketCompressionAlgorithm;
import org.dravavex.protocol.bedrock.netty.BedrockBatchWrapper;
import org.dravavex.protocol.bedrock.netty.BedrockPacketWrapper;
import org.dravavex.protocol.bedrock.netty.codec.BedrockBatchCodec;
import org.dravavex.protocol.bedrock.netty.codec.BedrockPacketJson;
import org.dravavex.protocol.bedrock.netty.codec.compression.NoopCompression;
import org.dravavex.protocol.bedrock.netty.codec.compression.SimpleCompressionStrategy;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;

/**
 * Connects to host:port. Each line typed on standard input is one packet, e.g.
 * {"packet":"TextPacket","type":"CHAT","message":"hi"}, sent as a batch of its own (uncompressed);
 * a line that is no packet is answered on standard error. Each packet received is printed as one
 * JSON line, prefixed "[zlib] " when its batch came compressed. Exits when the server closes the
 * connection, or closes it at the end of input.
 */
public final class StandInClient {

    private StandInClient() {
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length != 2) {
            System.err.println("Usage: StandInClient <host> <port>");
            System.exit(2);
        }
        EventLoopGroup group = new MultiThreadIoEventLoopGroup(1, NioIoHandler.newFactory());
        try {
            Channel channel = new Bootstrap()
                    .group(group)
                    .channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<>() {
                        @Override
                        protected void initChannel(Channel channel) {
                            BedrockBatchCodec codec = new BedrockBatchCodec();
                            codec.setCompressionStrategy(new SimpleCompressionStrategy(new NoopCompression()));
                            channel.pipeline().addLast(codec, new Printer());
                        }
                    })
                    .connect(args[0], Integer.parseInt(args[1]))
                    .sync()
                    .channel();

            Thread input = new Thread(() -> send(channel), "stand-in-client-input");
            input.setDaemon(true);
            input.start();
            channel.closeFuture().sync();
        } finally {
            group.shutdownGracefully();
        }
    }

    private static void send(Channel channel) {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = in.readLine()) != null && channel.isActive()) {
                if (line.isBlank()) {
                    continue;
                }
                BedrockPacket packet;
                try {
                    packet = BedrockPacketJson.read(line);
                } catch (RuntimeException e) {
                    System.err.println("Not sent: " + e.getMessage());
                    continue;
                }
                BedrockBatchWrapper batch = new BedrockBatchWrapper();
                batch.getPackets().add(BedrockPacketWrapper.create(0, 0, 0, packet, null));
                channel.writeAndFlush(batch);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        channel.close();
    }

    private static final class Printer extends ChannelInboundHandlerAdapter {

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            BedrockBatchWrapper batch = (BedrockBatchWrapper) msg;
            String mark = batch.getAlgorithm() == PacketCompressionAlgorithm.ZLIB ? "[zlib] " : "";
            for (BedrockPacketWrapper wrapper : batch.getPackets()) {
                System.out.println(mark + BedrockPacketJson.write(wrapper.getPacket()));
            }
            System.out.flush();
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.err.println("Connection failed: " + cause);
            ctx.close();
        }
    }
}
