/*
 * Bundles a command's name, description, aliases, permissions and client flags with the helpers
 * its subclasses use while running. A subclass builds its Brigadier tree in configure and points
 * each executable node at executeCommand, which runs execute and turns a CommandUsageException
 * into a usage reply. Argument lookups, success and failure codes and broadcasts all go through
 * the shared context helpers, so each command reports its results the same way.
 */
package org.dravavex.server.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.dravavex.api.command.CommandSender;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.server.command.network.CommandNetworkData;

/**
 * A command registered under its name and aliases, gated by its permissions (any one of them
 * suffices) and advertised to clients with its description and flags.
 */
@Getter
public abstract class AdvertisedCommand {

    private final String name;
    private final String description;
    private final List<String> aliases;
    private final List<String> permissions;
    private final Set<CommandNetworkData> flags;

    protected AdvertisedCommand(String name, String description, String permission) {
        this(name, description, List.of(), List.of(permission), EnumSet.noneOf(CommandNetworkData.class));
    }

    protected AdvertisedCommand(String name, String description, CommandNetworkData flag, String permission) {
        this(name, description, List.of(), List.of(permission), EnumSet.of(flag));
    }

    protected AdvertisedCommand(String name, String description, List<String> aliases, List<String> permissions) {
        this(name, description, aliases, permissions, EnumSet.noneOf(CommandNetworkData.class));
    }

    /**
     * This is the only constructor that sets fields; List.copyOf and Set.copyOf store immutable
     * copies and throw on null elements, so a null permission or alias fails here.
     */
    private AdvertisedCommand(String name, String description, List<String> aliases, List<String> permissions,
                              Set<CommandNetworkData> flags) {
        this.name = name;
        this.description = description;
        this.aliases = List.copyOf(aliases);
        this.permissions = List.copyOf(permissions);
        this.flags = Set.copyOf(flags);
    }

    /**
     * Builds the command's tree under its label; by default the bare label runs {@link #execute}.
     */
    public void configure(LiteralArgumentBuilder<CommandSourceStack> root, String label, CommandArguments arguments) {
        // Only the bare label gets an executor here; an overriding subclass replaces this with its
        // own argument tree.
        root.executes(this::executeCommand);
    }

    protected abstract int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException;

    protected int executeCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Tree nodes reference this method, so every node reaches execute through the single
        // usage-handling wrapper below.
        return executeCommand(context, this::execute);
    }

    /**
     * Runs a body of this command; a {@link CommandUsageException} is answered with the usage.
     */
    protected int executeCommand(CommandContext<CommandSourceStack> context, Command<CommandSourceStack> body)
            throws CommandSyntaxException {
        try {
            return body.run(context);
        } catch (CommandUsageException e) {
            // The usage line uses the command's primary name even when an alias was typed, and
            // failure makes the result 0.
            return failure(context, Component.translatable("commands.generic.usage", Component.text("/" + this.name)));
        }
    }

    protected CommandSender sender(CommandContext<CommandSourceStack> context) {
        return context.getSource().sender();
    }

    @SuppressWarnings("unchecked")
    protected <T> T argumentValue(CommandContext<CommandSourceStack> context, String name) {
        // Asking for Object.class always passes Brigadier's type check, so a wrong T shows up as a
        // ClassCastException at the caller.
        return (T) context.getArgument(name, Object.class);
    }

    protected boolean hasArgument(CommandContext<CommandSourceStack> context, String name) {
        try {
            // Brigadier throws IllegalArgumentException for a name that is not on the parsed path,
            // which marks an optional argument as absent.
            context.getArgument(name, Object.class);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    protected int success() {
        // Brigadier treats the returned int as the command's result count.
        return 1;
    }

    protected int failure(CommandContext<CommandSourceStack> context, Component message) {
        // colorIfAbsent keeps any color the message already carries; only uncolored text turns
        // red.
        sender(context).sendMessage(message.colorIfAbsent(NamedTextColor.RED));
        return 0;
    }

    protected int broadcastSuccess(CommandContext<CommandSourceStack> context, Component message) {
        context.getSource().broadcastSuccess(message);
        return success();
    }
}
