package org.dravavex.server.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.dravavex.server.CloudServer;

/**
 * The server's console, keeping the text of its messages instead of logging them.
 */
public class RecordingConsole extends CloudConsoleCommandSender {

    public final List<String> messages = new ArrayList<>();

    public RecordingConsole(CloudServer server) {
        super(server);
    }

    @Override
    public void sendMessage(Component message) {
        this.messages.add(text(message));
    }
}
