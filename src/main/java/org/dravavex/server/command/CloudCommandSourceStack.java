/*
 * Binds a command sender to the server, so commands can find their level and report results either
 * privately or to everyone who holds the broadcast permission.
 */
package org.dravavex.server.command;

import net.kyori.adventure.text.Component;

import org.dravavex.api.command.CommandSender;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.level.Level;
import org.dravavex.server.CloudServer;

/**
 * A command's source: its sender, whose changes are broadcast to the holders of
 * {@link #BROADCAST_PERMISSION}.
 */
public record CloudCommandSourceStack(CloudServer server, CommandSender sender) implements CommandSourceStack {

    public static final String BROADCAST_PERMISSION = "cloudburst.broadcast.admin";

    @Override
    public Level level() {
        // Non-entity senders, such as the console, fall back to the server's default level.
        return this.sender instanceof Entity entity ? entity.getLevel() : this.server.getDefaultLevel();
    }

    @Override
    public void sendSuccess(Component message) {
        this.sender.sendMessage(message);
    }

    @Override
    public void broadcastSuccess(Component message) {
        // A sender without the permission is told directly; a sender who holds it is left to the
        // broadcast, which is addressed by that same permission.
        if (!this.sender.hasPermission(BROADCAST_PERMISSION)) {
            this.sender.sendMessage(message);
        }
        this.server.getBroadcaster().broadcast(message, BROADCAST_PERMISSION);
    }
}
