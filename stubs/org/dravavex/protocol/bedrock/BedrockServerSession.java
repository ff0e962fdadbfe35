// Stand-in for the protocol library: a sub-client's side of a connection.
package org.dravavex.protocol.bedrock;

import java.net.SocketAddress;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.protocol.bedrock.netty.BedrockPacketWrapper;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.BedrockPacketHandler;
import org.dravavex.protocol.common.PacketSignal;

/**
 * One player's session on a peer: it sends packets to its sub-client and hands the packets it
 * receives to its packet handler, on the channel's event loop.
 */
@Log4j2
public class BedrockServerSession {

    protected final BedrockPeer peer;
    protected final int subClientId;
    private volatile @Nullable BedrockPacketHandler packetHandler;
    private volatile boolean closed;

    public BedrockServerSession(BedrockPeer peer, int subClientId) {
        this.peer = peer;
        this.subClientId = subClientId;
    }

    public BedrockPeer getPeer() {
        return this.peer;
    }

    public SocketAddress getSocketAddress() {
        return this.peer.getSocketAddress();
    }

    public @Nullable BedrockPacketHandler getPacketHandler() {
        return this.packetHandler;
    }

    public void setPacketHandler(@Nullable BedrockPacketHandler packetHandler) {
        this.packetHandler = packetHandler;
    }

    public boolean isConnected() {
        return !this.closed && this.peer.isConnected();
    }

    /**
     * Queues the packet for the connection's next batch.
     */
    public void sendPacket(BedrockPacket packet) {
        this.peer.sendPacket(0, this.subClientId, packet);
    }

    /**
     * Sends the packet, with anything queued before it, in a batch of its own at once.
     */
    public void sendPacketImmediately(BedrockPacket packet) {
        this.peer.sendPacketImmediately(0, this.subClientId, packet);
    }

    void onPacket(BedrockPacketWrapper wrapper) {
        BedrockPacket packet = wrapper.getPacket();
        BedrockPacketHandler handler = this.packetHandler;
        if (handler == null || handler.handlePacket(packet) != PacketSignal.HANDLED) {
            log.debug("Unhandled packet from {}: {}", this.getSocketAddress(), packet);
        }
    }

    void onClose(String reason) {
        if (this.closed) {
            return;
        }
        this.closed = true;
        BedrockPacketHandler handler = this.packetHandler;
        if (handler != null) {
            handler.onDisconnect(reason);
        }
    }
}
