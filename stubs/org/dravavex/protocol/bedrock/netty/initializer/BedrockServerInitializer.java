// Stand-in for the protocol library: sets up a server-side connection's pipeline.
package org.dravavex.protocol.bedrock.netty.initializer;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;

import org.dravavex.protocol.bedrock.BedrockPeer;
import org.dravavex.protocol.bedrock.BedrockServerSession;
import org.dravavex.protocol.bedrock.netty.codec.BedrockBatchCodec;
import org.dravavex.protocol.bedrock.netty.codec.BedrockPacketBatcher;

/**
 * Adds the frame codec, the packet batcher and a peer to each new connection, makes the session
 * of sub-client 0 and hands it to initSession. Override createPeer and createSession to use
 * subclasses; override initChannel (calling super) to add handlers of one's own.
 */
public abstract class BedrockServerInitializer extends ChannelInitializer<Channel> {

    @Override
    protected void initChannel(Channel channel) {
        channel.pipeline()
                .addLast(BedrockBatchCodec.NAME, new BedrockBatchCodec())
                .addLast(BedrockPacketBatcher.NAME, new BedrockPacketBatcher());
        BedrockPeer peer = this.createPeer(channel);
        channel.pipeline().addLast(BedrockPeer.NAME, peer);
        this.initSession(peer.createSubClient(0));
    }

    protected BedrockPeer createPeer(Channel channel) {
        return new BedrockPeer(channel, this::createSession);
    }

    protected BedrockServerSession createSession(BedrockPeer peer, int subClientId) {
        return new BedrockServerSession(peer, subClientId);
    }

    /**
     * Typically sets the session's packet handler (the login stage).
     */
    protected abstract void initSession(BedrockServerSession session);
}
