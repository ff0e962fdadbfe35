// Stand-in for the protocol library: one connection, holding the sessions of its sub-clients.
package org.dravavex.protocol.bedrock;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.protocol.bedrock.netty.BedrockBatchWrapper;
import org.dravavex.protocol.bedrock.netty.BedrockPacketWrapper;
import org.dravavex.protocol.bedrock.netty.codec.BedrockBatchCodec;
import org.dravavex.protocol.bedrock.netty.codec.compression.CompressionStrategy;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;

/**
 * The last inbound handler of a connection's pipeline: it hands each received packet to the
 * session of its sub-client, and sends the sessions' packets. Packets sent with sendPacket are
 * batched until the channel's event loop gets to them; sendPacketImmediately flushes at once.
 */
@Log4j2
public class BedrockPeer extends ChannelInboundHandlerAdapter {

    public static final String NAME = "bedrock-peer";

    protected final Channel channel;
    private final BedrockSessionFactory sessionFactory;
    private final Map<Integer, BedrockServerSession> sessions = new ConcurrentHashMap<>();
    private boolean flushScheduled;
    private volatile @Nullable String closeReason;

    public BedrockPeer(Channel channel, BedrockSessionFactory sessionFactory) {
        this.channel = channel;
        this.sessionFactory = sessionFactory;
    }

    public Channel getChannel() {
        return this.channel;
    }

    public SocketAddress getSocketAddress() {
        return this.channel.remoteAddress();
    }

    /**
     * The connection's round-trip time in milliseconds. The stand-in transport, plain TCP, measures
     * none and answers 0.
     */
    public int getPing() {
        return 0;
    }

    public boolean isConnected() {
        return this.channel.isActive() && this.closeReason == null;
    }

    /**
     * Makes and registers the session of a sub-client (0 for the connection's own player).
     */
    public BedrockServerSession createSubClient(int subClientId) {
        BedrockServerSession session = this.sessionFactory.createSession(this, subClientId);
        if (this.sessions.putIfAbsent(subClientId, session) != null) {
            throw new IllegalStateException("Sub-client " + subClientId + " already has a session");
        }
        return session;
    }

    public @Nullable BedrockServerSession getSession(int subClientId) {
        return this.sessions.get(subClientId);
    }

    /**
     * Sets the strategy that picks the compression of every later outgoing batch.
     */
    public void setCompression(CompressionStrategy strategy) {
        this.channel.pipeline().get(BedrockBatchCodec.class).setCompressionStrategy(strategy);
    }

    public void sendPacket(int senderSubClientId, int targetSubClientId, BedrockPacket packet) {
        BedrockPacketWrapper wrapper = BedrockPacketWrapper.create(0, senderSubClientId, targetSubClientId, packet, null);
        if (this.channel.eventLoop().inEventLoop()) {
            this.queue(wrapper);
        } else {
            this.channel.eventLoop().execute(() -> this.queue(wrapper));
        }
    }

    public ChannelFuture sendPacketImmediately(int senderSubClientId, int targetSubClientId, BedrockPacket packet) {
        return this.channel.writeAndFlush(BedrockPacketWrapper.create(0, senderSubClientId, targetSubClientId, packet, null));
    }

    /**
     * Closes the connection once what was sent before has been written.
     */
    public void close(String reason) {
        if (this.closeReason != null) {
            return;
        }
        this.closeReason = reason;
        this.channel.writeAndFlush(Unpooled.EMPTY_BUFFER).addListener(ChannelFutureListener.CLOSE);
    }

    private void queue(BedrockPacketWrapper wrapper) {
        this.channel.write(wrapper);
        if (!this.flushScheduled) {
            this.flushScheduled = true;
            this.channel.eventLoop().execute(() -> {
                this.flushScheduled = false;
                this.channel.flush();
            });
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (!(msg instanceof BedrockBatchWrapper batch)) {
            ctx.fireChannelRead(msg);
            return;
        }
        for (BedrockPacketWrapper wrapper : batch.getPackets()) {
            BedrockServerSession session = this.sessions.get(wrapper.getSenderSubClientId());
            if (session == null) {
                log.debug("Dropped {} from sub-client {} without a session", wrapper.getPacket(), wrapper.getSenderSubClientId());
            } else {
                session.onPacket(wrapper);
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        String reason = this.closeReason == null ? "Disconnected" : this.closeReason;
        this.closeReason = reason;
        this.sessions.values().forEach(session -> session.onClose(reason));
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        log.warn("Closing the connection from {} after an error", this.channel.remoteAddress(), cause);
        this.close("Bad packet");
    }
}
