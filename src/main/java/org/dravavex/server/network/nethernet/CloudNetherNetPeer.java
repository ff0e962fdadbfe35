package org.dravavex.server.network.nethernet;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;

import org.dravavex.protocol.bedrock.BedrockPeer;
import org.dravavex.protocol.bedrock.BedrockServerSession;
import org.dravavex.protocol.bedrock.BedrockSessionFactory;
import org.dravavex.protocol.bedrock.data.DisconnectFailReason;
import org.dravavex.protocol.bedrock.packet.DisconnectPacket;

/**
 * The peer of a NetherNet connection. A session it disconnects is told why, and the connection
 * stays open until that has been written.
 */
public class CloudNetherNetPeer extends BedrockPeer {

    private static final AttributeKey<Boolean> PENDING_DISCONNECT = AttributeKey.valueOf("cloudburst-pending-disconnect");

    public CloudNetherNetPeer(Channel channel, BedrockSessionFactory sessionFactory) {
        super(channel, sessionFactory);
    }

    /**
     * Whether a disconnect was sent on the channel and its close is still to come.
     */
    public static boolean hasPendingDisconnect(Channel channel) {
        return channel.isActive() && Boolean.TRUE.equals(channel.attr(PENDING_DISCONNECT).get());
    }

    /**
     * Sends the session a DisconnectPacket with the message in the locale, then closes the
     * connection.
     */
    public void disconnectSession(BedrockServerSession session, DisconnectFailReason reason, Component message, Locale locale) {
        if (!this.isConnected()) {
            return;
        }
        String text = PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(message, locale));
        this.channel.attr(PENDING_DISCONNECT).set(true);
        DisconnectPacket packet = new DisconnectPacket();
        packet.setReason(reason);
        packet.setKickMessage(text);
        session.sendPacketImmediately(packet);
        this.close(text);
    }
}
