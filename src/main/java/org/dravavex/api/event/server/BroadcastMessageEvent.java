package org.dravavex.api.event.server;

import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import net.kyori.adventure.text.Component;

import org.dravavex.api.command.CommandSender;
import org.dravavex.api.event.CancellableEvent;

/**
 * A message about to be broadcast; listeners may change the message and the recipients, or cancel it.
 */
public class BroadcastMessageEvent extends CancellableEvent {

    @Getter
    private final boolean async;
    @Getter
    @Setter
    @Accessors(fluent = true)
    private Component message;
    @Getter
    private final Set<CommandSender> recipients;

    public BroadcastMessageEvent(boolean async, Component message, Set<CommandSender> recipients) {
        this.async = async;
        this.message = message;
        this.recipients = recipients;
    }
}
