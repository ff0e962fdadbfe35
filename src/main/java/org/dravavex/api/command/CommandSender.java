package org.dravavex.api.command;

import net.kyori.adventure.text.Component;

import org.dravavex.api.Server;

/**
 * Whoever runs a command: the console or a player.
 */
public interface CommandSender {

    Server getServer();

    String getName();

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
