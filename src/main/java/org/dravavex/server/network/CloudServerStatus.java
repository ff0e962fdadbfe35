package org.dravavex.server.network;

import net.kyori.adventure.text.Component;

import org.dravavex.api.player.GameMode;

/**
 * A snapshot of the server's status.
 *
 * @param motd           the server's message of the day
 * @param levelName      the name of the default level
 * @param gameMode       the default level's game mode
 * @param playerCount    the number of players currently online
 * @param maxPlayerCount the player cap
 * @param hardcore       whether the server is in hardcore mode
 * @param onlineAuth     whether online authentication is required
 */
public record CloudServerStatus(
        Component motd,
        String levelName,
        GameMode gameMode,
        int playerCount,
        int maxPlayerCount,
        boolean hardcore,
        boolean onlineAuth
) {
}
