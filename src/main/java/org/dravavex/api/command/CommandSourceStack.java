package org.dravavex.api.command;

import net.kyori.adventure.text.Component;

/**
 * The source a command runs for.
 */
public interface CommandSourceStack {

    CommandSender sender();

    void sendSuccess(Component message);

    /**
     * Tells the sender, and every operator and the console, of a change a command made.
     */
    void broadcastSuccess(Component message);
}
