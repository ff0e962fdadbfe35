/*
 * Collects the console and online players as a broadcast audience and delivers a message to those
 * holding a given permission. broadcast filters the audience by permission and fires a
 * BroadcastMessageEvent whose listeners may cancel it or change the message and recipients. It
 * then sends to whatever recipient set the event holds afterward.
 */
package org.dravavex.server;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.kyori.adventure.text.Component;

import org.dravavex.api.command.CommandSender;
import org.dravavex.api.event.EventManager;
import org.dravavex.api.event.server.BroadcastMessageEvent;
import org.dravavex.api.permission.Permission;
import org.dravavex.api.player.Player;

/**
 * Owner-bound broadcast registry and dispatcher.
 */
public class ServerBroadcaster {
    private final Thread owner;
    private final EventManager events;
    /**
     * Copy-on-write, so broadcast iterates a snapshot, and players added or removed during a
     * broadcast only affect later calls.
     */
    private final Set<CommandSender> audience = new CopyOnWriteArraySet<>();

    public ServerBroadcaster(Thread owner, EventManager events, CommandSender console) {
        this.owner = Objects.requireNonNull(owner, "owner");
        this.events = Objects.requireNonNull(events, "events");
        audience.add(Objects.requireNonNull(console, "console"));
    }

    public void addPlayer(Player player) {
        audience.add(Objects.requireNonNull(player, "player"));
    }

    public void removePlayer(Player player) {
        audience.remove(Objects.requireNonNull(player, "player"));
    }

    public int broadcast(Component message, String permission) {
        Objects.requireNonNull(message, "message");
        String node = Permission.normalizeName(permission);
        Set<CommandSender> recipients = new LinkedHashSet<>();
        for (CommandSender recipient : audience) {
            if (recipient.hasPermission(node)) {
                recipients.add(recipient);
            }
        }
        // The event is flagged asynchronous when called from any thread other than the owner given
        // at construction.
        BroadcastMessageEvent event = new BroadcastMessageEvent(
                Thread.currentThread() != owner,
                message,
                recipients);
        events.fire(event);
        if (event.cancellation().isCancelled()) {
            return 0;
        }
        Component rendered = event.message();
        // Snapshot the event's recipients so sending iterates a fixed list; the return value
        // counts exactly these, or is 0 when cancelled.
        List<CommandSender> targets = List.copyOf(event.getRecipients());
        for (CommandSender recipient : targets) {
            recipient.sendMessage(rendered);
        }
        return targets.size();
    }
}
