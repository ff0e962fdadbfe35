package org.dravavex.api.command;

import net.kyori.adventure.text.Component;

import org.dravavex.api.level.Level;

/**
 * The source a command runs for.
 */
public interface CommandSourceStack {

    CommandSender sender();

    /**
     * The level the command runs in: its sender's, or the default level.
     */
    Level level();

    void sendSuccess(Component message);

    /**
     * Tells the sender, and every operator and the console, of a change a command made.
     */
    void broadcastSuccess(Component message);
}
