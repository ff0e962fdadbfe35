/*
 * Registers commands into a Brigadier dispatcher, tells each player which commands it may run,
 * completes partial lines and runs typed lines. register adds the command's permissions and then a
 * root literal for its name and for each alias. Each root is gated so that a source needs any one
 * of those permissions. sendCommands walks the dispatcher tree from each command's name to build
 * the packet sent to a player, leaving out what that player may not use. complete and dispatch
 * parse through the same dispatcher with the caller's source.
 */
package org.dravavex.server.registry;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Collection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.permission.Permission;
import org.dravavex.api.permission.PermissionDefault;
import org.dravavex.server.CloudServer;
import org.dravavex.protocol.bedrock.data.command.CommandData;
import org.dravavex.protocol.bedrock.data.command.CommandEnumData;
import org.dravavex.protocol.bedrock.data.command.CommandParam;
import org.dravavex.protocol.bedrock.data.command.CommandParamData;
import org.dravavex.protocol.bedrock.packet.AvailableCommandsPacket;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.command.CloudCommandSourceStack;
import org.dravavex.server.command.CloudConsoleCommandSender;
import org.dravavex.server.command.ServerOnlyArgumentType;
import org.dravavex.server.command.network.CommandNetworkData;
import org.dravavex.server.command.network.NetworkArgumentType;
import org.dravavex.server.player.CloudPlayer;

/**
 * The server's commands: each is registered under its name and aliases, gated by its permissions, and
 * a typed line is parsed and run for a source.
 */
@Log4j2
public class CloudCommandRegistry {

    /**
     * One root child per name and per alias; the same tree parses, completes and runs lines.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * Keyed by every label, name and aliases alike, so one command sits under several keys, in
     * registration order.
     */
    private final Map<String, AdvertisedCommand> commands = new LinkedHashMap<>();
    private final CloudServer server;
    private final CommandArguments arguments;

    public CloudCommandRegistry(CloudServer server, CommandArguments arguments) {
        this.server = server;
        this.arguments = arguments;
    }

    public void register(AdvertisedCommand command) {
        for (String permission : command.getPermissions()) {
            // Every listed permission is registered, defaulting to operators, with a description
            // naming the command's main name.
            this.server.getPermissionManager().register(new Permission(permission, "Allows using /" + command.getName(),
                    PermissionDefault.OPERATORS));
        }
        // The name comes first, then the aliases in their given order, each checked and registered
        // on its own.
        for (String label : Stream.concat(Stream.of(command.getName()), command.getAliases().stream()).toList()) {
            // A taken label throws, but any of this command's labels handled before it stay
            // registered in both the map and the dispatcher.
            if (this.commands.putIfAbsent(label, command) != null) {
                throw new IllegalArgumentException("A command is already registered as " + label);
            }
            // The sender needs any one listed permission; a command with no permissions gives
            // anyMatch false, so no source may use it.
            LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal(label).requires(
                    source -> command.getPermissions().stream().anyMatch(source.sender()::hasPermission));
            // The command builds its argument tree under this label's root and is told which label
            // that is.
            command.configure(root, label, this.arguments);
            this.dispatcher.register(root);
        }
    }

    public Collection<AdvertisedCommand> getCommands() {
        // Values repeat once per label, so a command with two aliases appears three times.
        return Collections.unmodifiableCollection(this.commands.values());
    }

    /**
     * Tells the player of the commands it may use: each with its description, flags and aliases, and
     * an overload for each way of running it.
     */
    public void sendCommands(CloudPlayer player) {
        // Permission checks run against this player, so each player gets its own list.
        CommandSourceStack source = new CloudCommandSourceStack(this.server, player);
        AvailableCommandsPacket packet = new AvailableCommandsPacket();
        // The set drops the repeats that aliases add and keeps registration order.
        for (AdvertisedCommand command : new LinkedHashSet<>(this.commands.values())) {
            // Only the tree under the main name is walked; aliases travel as names on the same
            // entry.
            CommandNode<CommandSourceStack> node = this.dispatcher.getRoot().getChild(command.getName());
            if (node == null || !node.canUse(source)) {
                continue;
            }
            CommandData data = new CommandData();
            data.setName(command.getName());
            data.setDescription(CloudConsoleCommandSender.text(Component.translatable(command.getDescription())));
            if (command.getFlags().contains(CommandNetworkData.NOT_CHEAT)) {
                data.getFlags().add(CommandData.Flag.NOT_CHEAT);
            }
            data.getAliases().addAll(command.getAliases());
            // path holds the parameters from the root to the current node and is grown and undone
            // during the walk.
            overloads(node, source, new ArrayList<>(), data.getOverloads());
            packet.getCommands().add(data);
        }
        player.sendPacket(packet);
    }

    /**
     * Each path to a node that runs the command is an overload; nodes the source may not use and
     * arguments parsed on the server alone are left out.
     */
    private static void overloads(CommandNode<CommandSourceStack> node, CommandSourceStack source, List<CommandParamData> path,
                                  List<List<CommandParamData>> overloads) {
        // A node that runs a command ends an overload even when it has children, so a command with
        // an optional trailing argument yields a shorter and a longer overload.
        if (node.getCommand() != null) {
            // Copied because path keeps changing as the walk goes on.
            overloads.add(List.copyOf(path));
        }
        for (CommandNode<CommandSourceStack> child : node.getChildren()) {
            CommandParamData parameter = parameter(child);
            // A child that isn't sent or isn't allowed is skipped together with everything below
            // it.
            if (parameter != null && child.canUse(source)) {
                path.add(parameter);
                overloads(child, source, path, overloads);
                // Undoes the add so the next sibling starts from the same path.
                path.removeLast();
            }
        }
    }

    /**
     * A literal is an enum of its one word; an argument is what its {@link NetworkArgumentType}
     * presents, else a string.
     */
    private static @Nullable CommandParamData parameter(CommandNode<CommandSourceStack> node) {
        CommandParamData parameter = new CommandParamData();
        parameter.setName(node.getName());
        if (node instanceof LiteralCommandNode<CommandSourceStack> literal) {
            // A literal is sent as an enum named after its word, with that word as its only value.
            parameter.setEnumData(new CommandEnumData(literal.getLiteral(), List.of(literal.getLiteral()), false));
        } else if (node instanceof ArgumentCommandNode<CommandSourceStack, ?> argument) {
            switch (argument.getType()) {
                // A server-only argument drops the whole child, and with it every overload that
                // passes through it.
                case ServerOnlyArgumentType<?> ignored -> {
                    return null;
                }
                case NetworkArgumentType<?> network -> {
                    switch (network.presentation()) {
                        // A network argument is sent either as a native parameter type or as a
                        // soft enum with its name and values.
                        case NetworkArgumentType.NativeParameter(CommandParam type) -> parameter.setType(type);
                        case NetworkArgumentType.SoftEnumParameter(String name, List<String> values) ->
                                parameter.setEnumData(new CommandEnumData(name, values, true));
                    }
                }
                // Any other argument type is sent as a plain string parameter.
                default -> parameter.setType(CommandParam.STRING);
            }
        }
        return parameter;
    }

    /**
     * The words that may finish the last word of a partial line.
     */
    public List<String> complete(CommandSourceStack source, String line) {
        // join waits for Brigadier's suggestions, so this call blocks until they are ready.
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
            // Syntax errors reach the sender in red and are not logged.
            source.sender().sendMessage(Component.text(e.getMessage(), NamedTextColor.RED));
        } catch (RuntimeException e) {
            // Other errors are logged with the full line and stack trace, while the sender sees
            // only a generic translated message.
            log.error("Command failed: {}", line, e);
            source.sender().sendMessage(Component.translatable("commands.generic.exception", NamedTextColor.RED));
        }
        // Both kinds of failure return 0.
        return 0;
    }
}
