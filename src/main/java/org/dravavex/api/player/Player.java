package org.dravavex.api.player;

import java.net.InetSocketAddress;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.command.CommandSender;
import org.dravavex.api.event.player.KickCause;

/**
 * A connected player.
 */
public interface Player extends CommandSender {

    void kick(Component reason, KickCause cause);

    @Nullable InetSocketAddress getAddress();

    /**
     * Who the player is: the unique id and name they joined with.
     */
    OfflinePlayer getProfile();

    /**
     * The round trip time to the player, in milliseconds.
     */
    int getPing();
}
