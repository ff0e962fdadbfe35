package org.dravavex.server.registry;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.permission.Permission;
import org.dravavex.api.permission.PermissionDefault;
import org.dravavex.server.CloudServer;
import org.dravavex.server.command.AdvertisedCommand;

/**
 * The server's commands: each is registered under its name and aliases, gated by its permissions, and
 * a typed line is parsed and run for a source.
 */
@Log4j2
public class CloudCommandRegistry {

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, AdvertisedCommand> commands = new LinkedHashMap<>();
    private final CloudServer server;
    private final CommandArguments arguments;

    public CloudCommandRegistry(CloudServer server, CommandArguments arguments) {
        this.server = server;
        this.arguments = arguments;
    }

    public void register(AdvertisedCommand command) {
        for (String permission : command.getPermissions()) {
            this.server.getPermissionManager().register(new Permission(permission, "Allows using /" + command.getName(),
                    PermissionDefault.OPERATORS));
        }
        for (String label : Stream.concat(Stream.of(command.getName()), command.getAliases().stream()).toList()) {
            if (this.commands.putIfAbsent(label, command) != null) {
                throw new IllegalArgumentException("A command is already registered as " + label);
            }
            LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(label).requires(
                    source -> command.getPermissions().stream().anyMatch(source.sender()::hasPermission));
            command.configure(root, label, this.arguments);
            this.dispatcher.register(root);
        }
    }

    public Collection<AdvertisedCommand> getCommands() {
        return Collections.unmodifiableCollection(this.commands.values());
    }

    /**
     * The words that may finish the last word of a partial line.
     */
    public List<String> complete(CommandSourceStack source, String line) {
        return this.dispatcher.getCompletionSuggestions(this.dispatcher.parse(line, source)).join().getList().stream()
                .map(Suggestion::getText)
                .toList();
    }

    /**
     * Runs a line for a source; a line that doesn't parse or fails is answered to the sender, and
     * the result is 0.
     */
    public int dispatch(CommandSourceStack source, String line) {
        try {
            return this.dispatcher.execute(this.dispatcher.parse(line, source));
        } catch (CommandSyntaxException e) {
            source.sender().sendMessage(Component.text(e.getMessage(), NamedTextColor.RED));
        } catch (RuntimeException e) {
            log.error("Command failed: {}", line, e);
            source.sender().sendMessage(Component.translatable("commands.generic.exception", NamedTextColor.RED));
        }
        return 0;
    }
}
