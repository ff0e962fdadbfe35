package org.dravavex.server.command;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;

import lombok.extern.log4j.Log4j2;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.translation.GlobalTranslator;

import org.dravavex.api.command.CommandSender;
import org.dravavex.server.CloudServer;

/**
 * The server console: it holds every permission and shows messages in the log, translated to
 * English text.
 */
@Log4j2
@Singleton
public class CloudConsoleCommandSender implements CommandSender {

    private final CloudServer server;

    @Inject
    public CloudConsoleCommandSender(CloudServer server) {
        this.server = server;
    }

    @Override
    public CloudServer getServer() {
        return this.server;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(Component message) {
        log.info(text(message));
    }

    /**
     * A message as the console shows it: English plain text.
     */
    public static String text(Component message) {
        return PlainTextComponentSerializer.plainText().serialize(GlobalTranslator.render(message, Locale.US));
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
