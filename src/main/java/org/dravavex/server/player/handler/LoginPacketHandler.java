/*
 * Checks a new connection's login and then hands the session to the resource pack stage. The first
 * login packet sets a flag and schedules the check on the primary thread, and later login packets
 * are ignored. The checks run in a fixed order, and the first one that fails disconnects the
 * client with its reason and message. On success, the profile is cached, LOGIN_SUCCESS is sent,
 * and a ResourcePackPacketHandler replaces this handler. That handler is given a callback that
 * joins the player on the primary thread, but only if the session is still connected.
 */
package org.dravavex.server.player.handler;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RejectedExecutionException;

import lombok.extern.log4j.Log4j2;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.ban.BanEntry;
import org.dravavex.protocol.bedrock.BedrockServerSession;
import org.dravavex.protocol.bedrock.data.DisconnectFailReason;
import org.dravavex.protocol.bedrock.packet.BedrockPacketHandler;
import org.dravavex.protocol.bedrock.packet.LoginPacket;
import org.dravavex.protocol.bedrock.packet.PlayStatusPacket;
import org.dravavex.protocol.common.PacketSignal;
import org.dravavex.server.CloudServer;
import org.dravavex.server.command.CloudConsoleCommandSender;
import org.dravavex.server.network.nethernet.CloudNetherNetPeer;
import org.dravavex.server.player.BanMessages;
import org.dravavex.server.player.CloudPlayer;

/**
 * A new connection's first stage: its login is checked on the primary thread against the bans,
 * the whitelist and the player limit, then the resource packs are exchanged and the player spawns.
 */
@Log4j2
public class LoginPacketHandler implements BedrockPacketHandler {

    private final CloudServer server;
    private final BedrockServerSession session;
    /**
     * Set by the first login packet and never cleared, so a repeated login packet is reported as
     * handled but does nothing.
     */
    private boolean loggingIn;

    public LoginPacketHandler(CloudServer server, BedrockServerSession session) {
        this.server = server;
        this.session = session;
    }

    @Override
    public PacketSignal handle(LoginPacket packet) {
        if (!this.loggingIn) {
            this.loggingIn = true;
            this.server.runOnPrimaryThread(() -> this.login(packet));
        }
        return PacketSignal.HANDLED;
    }

    private void login(LoginPacket packet) {
        // The login runs later on the primary thread, so the client may already have left.
        if (!this.session.isConnected()) {
            return;
        }
        CloudNetherNetPeer peer = (CloudNetherNetPeer) this.session.getPeer();
        InetAddress address = ((InetSocketAddress) this.session.getSocketAddress()).getAddress();
        Refusal refusal = this.refusal(packet.getUuid(), packet.getName(), address);
        if (refusal != null) {
            // The address appears in the log only when the config's logIps option is set.
            log.info("Refused the login of {}{}: {}", packet.getName(),
                    this.server.getConfig().isLogIps() ? " from " + address.getHostAddress() : "",
                    CloudConsoleCommandSender.text(refusal.message()));
            peer.disconnectSession(this.session, refusal.reason(), refusal.message(), Locale.US);
            return;
        }
        UUID uuid = packet.getUuid();
        String name = packet.getName();
        // Only logins that pass every check reach the profile cache.
        this.server.getProfileCache().add(uuid, name);
        PlayStatusPacket status = new PlayStatusPacket();
        status.setStatus(PlayStatusPacket.Status.LOGIN_SUCCESS);
        this.session.sendPacket(status);

        // A missing xuid is passed on to the join as an empty string.
        String xuid = packet.getXuid() == null ? "" : packet.getXuid();
        ResourcePackPacketHandler packs = new ResourcePackPacketHandler(this.session, this.server.getPackManager(),
                this.server.getConfig().isRequireResourcePack(), LoginPacketHandler::submitRead,
                () -> this.server.runOnPrimaryThread(() -> {
                    // The client may disconnect during the pack exchange, so the connection is
                    // checked again on the primary thread just before joining.
                    if (this.session.isConnected()) {
                        CloudPlayer.join(this.server, this.session, uuid, name, xuid);
                    }
                }),
                supported -> {
                }, Locale.US);
        // The pack handler is installed before its offer goes out, so the client's replies reach
        // the pack stage instead of this handler.
        this.session.setPacketHandler(packs);
        packs.offer();
    }

    /**
     * Why the login is refused, or null: a malformed login, a ban of the player or of the address,
     * the whitelist (which operators pass), a player already online, or a full server (which
     * operators allowed to may pass).
     */
    private @Nullable Refusal refusal(@Nullable UUID uuid, @Nullable String name, InetAddress address) {
        // The checks run in order and the first match wins; for example, a banned player with a
        // blank name is refused with invalidName, not with the ban message.
        if (uuid == null || name == null || name.isBlank()) {
            return new Refusal(DisconnectFailReason.NOT_ALLOWED, Component.translatable("disconnectionScreen.invalidName"));
        }
        BanEntry<UUID> ban = this.server.getPlayerBanList().getBanEntry(uuid);
        if (ban != null) {
            return new Refusal(DisconnectFailReason.NOT_ALLOWED, BanMessages.player(ban));
        }
        BanEntry<InetAddress> addressBan = this.server.getIpBanList().getBanEntry(address);
        if (addressBan != null) {
            return new Refusal(DisconnectFailReason.NOT_ALLOWED, BanMessages.address(addressBan));
        }
        // Entries listed by name are bound to the joining player's UUID.
        boolean operator = this.server.getOperators().contains(uuid) || this.server.getOperators().claim(uuid, name);
        // An operator passes the whitelist. Because of short-circuiting, the whitelist's claim by
        // name is tried only when the UUID is not already listed.
        if (this.server.getConfig().isWhitelist() && !operator
                && !this.server.getWhitelist().contains(uuid) && !this.server.getWhitelist().claim(uuid, name)) {
            return new Refusal(DisconnectFailReason.NOT_ALLOWED, Component.translatable("disconnectionScreen.notAllowed"));
        }
        // This runs before the limit check, so a duplicate login on a full server is told it is
        // logged in elsewhere.
        if (this.server.getOnlinePlayers().containsKey(uuid)) {
            return new Refusal(DisconnectFailReason.NOT_ALLOWED, Component.translatable("disconnectionScreen.loggedinOther"));
        }
        // With maxPlayers 20 and 20 players online, the login is refused unless the operator list
        // lets this UUID bypass the limit.
        if (this.server.getOnlinePlayers().size() >= this.server.getConfig().getMaxPlayers()
                && !this.server.getOperators().canBypassPlayerLimit(uuid)) {
            return new Refusal(DisconnectFailReason.SERVER_FULL, Component.translatable("disconnectionScreen.serverFull"));
        }
        return null;
    }

    /**
     * Pack chunks are read off the network's threads.
     */
    private static boolean submitRead(Runnable read) {
        // Returns false when the common pool rejects the task, telling the caller that the read
        // was not scheduled.
        try {
            ForkJoinPool.commonPool().execute(read);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    /**
     * Pairs the disconnect reason with the message the client is shown.
     */
    private record Refusal(DisconnectFailReason reason, Component message) {
    }
}
