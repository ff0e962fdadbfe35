/*
 * Wraps a server command sender so spark can address it, with player senders exposing their
 * profile's unique id. Messages are handed to CloudSpark's main-thread executor rather than sent
 * directly, and permission checks go straight to the wrapped sender.
 */
package org.dravavex.server.diagnostics.spark;

import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

import me.lucko.spark.common.command.sender.AbstractCommandSender;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.command.CommandSender;
import org.dravavex.api.player.Player;

public class CloudSparkSender extends AbstractCommandSender<CommandSender> {

    private final CloudSpark spark;

    public CloudSparkSender(CloudSpark spark, CommandSender sender) {
        super(sender);
        this.spark = spark;
    }

    @Override
    public String getName() {
        return this.delegate.getName();
    }

    @Override
    @Nullable
    public UUID getUniqueId() {
        // Only players have a profile id; the console and other senders return null.
        return this.delegate instanceof Player player ? player.getProfile().getUniqueId() : null;
    }

    @Override
    public void sendMessage(Component message) {
        try {
            this.spark.executeSync(() -> this.delegate.sendMessage(message));
        } catch (RejectedExecutionException ignored) {
            // Synchronous tasks are no longer accepted; the message is dropped.
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return this.delegate.hasPermission(permission);
    }
}
