package org.dravavex.server.player.handler;

import java.nio.charset.StandardCharsets;

import org.dravavex.protocol.bedrock.netty.codec.BedrockPacketJson;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.protocol.bedrock.packet.BedrockPacketHandler;
import org.dravavex.protocol.bedrock.packet.CommandRequestPacket;
import org.dravavex.protocol.bedrock.packet.MovePlayerPacket;
import org.dravavex.protocol.common.PacketSignal;
import org.dravavex.server.command.CloudCommandSourceStack;
import org.dravavex.server.player.CloudPlayer;

/**
 * A spawned player's packets. Each received packet waits in the player's queue and is handled when
 * the player ticks, on the primary thread.
 */
public class PlayerPacketHandler implements BedrockPacketHandler {

    private final CloudPlayer player;

    public PlayerPacketHandler(CloudPlayer player) {
        this.player = player;
    }

    /**
     * Queues the packet, weighed by its size on the wire.
     */
    @Override
    public PacketSignal handlePacket(BedrockPacket packet) {
        this.player.offerPacket(packet, BedrockPacketJson.write(packet).getBytes(StandardCharsets.UTF_8).length);
        return PacketSignal.HANDLED;
    }

    @Override
    public void onDisconnect(String reason) {
        this.player.getServer().runOnPrimaryThread(this.player::quit);
    }

    @Override
    public PacketSignal handle(MovePlayerPacket packet) {
        if (packet.getPosition() == null) {
            return PacketSignal.UNHANDLED;
        }
        this.player.setPosition(packet.getPosition());
        if (packet.getRotation() != null) {
            this.player.setRotation(packet.getRotation().getY(), packet.getRotation().getX());
        }
        return PacketSignal.HANDLED;
    }

    /**
     * Runs the command with the player as its sender.
     */
    @Override
    public PacketSignal handle(CommandRequestPacket packet) {
        if (packet.getCommand() == null) {
            return PacketSignal.UNHANDLED;
        }
        String line = packet.getCommand().startsWith("/") ? packet.getCommand().substring(1) : packet.getCommand();
        this.player.getServer().getCommandRegistry().dispatch(new CloudCommandSourceStack(this.player.getServer(), this.player), line.strip());
        return PacketSignal.HANDLED;
    }
}
