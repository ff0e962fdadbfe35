/*
 * Sets up Netty channels and sessions for NetherNet server connections. initChannel adds a named
 * login-timeout handler before the parent's channel setup runs. createPeer wraps each channel in a
 * CloudNetherNetPeer. initSession gives each session threshold-based zlib compression and a
 * LoginPacketHandler as its first handler.
 */
package org.dravavex.server.network.nethernet;

import io.netty.channel.Channel;

import org.dravavex.protocol.bedrock.BedrockPeer;
import org.dravavex.protocol.bedrock.BedrockServerSession;
import org.dravavex.protocol.bedrock.netty.codec.compression.SimpleCompressionStrategy;
import org.dravavex.protocol.bedrock.netty.codec.compression.ZlibCompression;
import org.dravavex.protocol.bedrock.netty.initializer.BedrockServerInitializer;
import org.dravavex.server.CloudServer;
import org.dravavex.server.network.ThresholdCompressionStrategy;
import org.dravavex.server.player.handler.LoginPacketHandler;

/**
 * Sets up each admitted NetherNet connection: its login timeout, the compression threshold, a
 * {@link CloudNetherNetPeer} and the login stage.
 */
public class CloudNetherNetInitializer extends BedrockServerInitializer {

    /**
     * The pipeline name of the timeout handler; CloudPlayer.completeSpawn looks it up by this name
     * and removes it once the player has spawned.
     */
    public static final String LOGIN_TIMEOUT = "cloudburst-login-timeout";

    private final CloudServer server;

    public CloudNetherNetInitializer(CloudServer server) {
        this.server = server;
    }

    @Override
    protected void initChannel(Channel channel) {
        // The timeout comes from the network config each time a channel is set up.
        channel.pipeline().addLast(LOGIN_TIMEOUT, new CloudLoginTimeoutHandler(this.server.getConfig().getNetwork().getLoginTimeout()));
        super.initChannel(channel);
    }

    @Override
    protected BedrockPeer createPeer(Channel channel) {
        return new CloudNetherNetPeer(channel, this::createSession);
    }

    @Override
    protected void initSession(BedrockServerSession session) {
        // Zlib compression is wrapped in a threshold strategy that takes its threshold from the
        // server config.
        session.getPeer().setCompression(new ThresholdCompressionStrategy(new SimpleCompressionStrategy(new ZlibCompression()),
                this.server.getConfig().getNetworkCompressionThreshold()));
        session.setPacketHandler(new LoginPacketHandler(this.server, session));
    }
}
