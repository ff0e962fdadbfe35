// Stand-in for the profiler library, with only the members this server calls.
package me.lucko.spark.common.command.sender;

import java.util.UUID;

import net.kyori.adventure.text.Component;

/**
 * Whoever runs a profiler command; replies go back through sendMessage.
 */
public interface CommandSender {

    String getName();

    /** Null for senders without a profile, such as the console. */
    UUID getUniqueId();

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
