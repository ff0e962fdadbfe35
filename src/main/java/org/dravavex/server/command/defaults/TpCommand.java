/*
 * Builds a /tp tree that takes a destination entity, coordinates with optional yaw and pitch, or a
 * target selector followed by either. execute first builds one TeleportOperation, aimed at the
 * first entity the destination selector resolves to or at the coordinates. It then finds the
 * entities to move: the targets when given, else the sender if it is an entity, else it throws a
 * usage error. Each origin runs the same operation, with the sender as the one acting and the
 * source's broadcastSuccess taking the feedback, and the number of origins is returned.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.command.argument.resolver.EntitySelectorResolver;
import org.dravavex.api.entity.Entity;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.command.CommandUsageException;

/**
 * {@code /tp <destination>}, {@code /tp <targets> <destination>} and
 * {@code /tp [targets] <x> <y> <z> [yaw] [pitch]}: moves the targets, or the sender, through a
 * {@link TeleportOperation}.
 */
public class TpCommand extends AdvertisedCommand {

    public TpCommand() {
        super("tp", "commands.tp.description", "cloudburst.command.tp");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> builder, String label, CommandArguments arguments) {
        // Coordinates come before the targets: a line that reads both ways, such as five numbers, is taken as
        // coordinates.
        coordinates(builder.then(Commands.argument("destination", arguments.entity(null)).executes(this::executeCommand)))
                .then(coordinates(Commands.argument("targets", arguments.entities(null))
                        .then(Commands.argument("destination", arguments.entity(null)).executes(this::executeCommand))));
    }

    /**
     * Adds {@code <x> <y> <z> [yaw] [pitch]} under the node.
     */
    private <T extends ArgumentBuilder<CommandSourceStack, T>> T coordinates(T node) {
        // executes sits on z, yaw and pitch, so three, four or five numbers are accepted, and a
        // pitch can only follow a yaw.
        return node.then(Commands.argument("x", CommandArgumentTypes.number())
                .then(Commands.argument("y", CommandArgumentTypes.number())
                        .then(Commands.argument("z", CommandArgumentTypes.number()).executes(this::executeCommand)
                                .then(Commands.argument("yaw", CommandArgumentTypes.number()).executes(this::executeCommand)
                                        .then(Commands.argument("pitch", CommandArgumentTypes.number())
                                                .executes(this::executeCommand))))));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        // When the destination selector matches several entities, getFirst keeps only the first.
        TeleportOperation operation = hasArgument(context, "destination")
                ? new TeleportOperation.ToEntity(this.<EntitySelectorResolver>argumentValue(context, "destination")
                        .resolve(source).getFirst())
                : new TeleportOperation.ToCoordinates(
                        Vector3f.from(this.<Float>argumentValue(context, "x"), this.<Float>argumentValue(context, "y"),
                                this.<Float>argumentValue(context, "z")),
                        hasArgument(context, "yaw") ? argumentValue(context, "yaw") : null,
                        hasArgument(context, "pitch") ? argumentValue(context, "pitch") : null,
                        source);
        List<Entity> origins;
        if (hasArgument(context, "targets")) {
            origins = this.<EntitySelectorResolver>argumentValue(context, "targets").resolve(source);
        } else if (sender(context) instanceof Entity sender) {
            origins = List.of(sender);
        } else {
            throw new CommandUsageException();
        }
        // The operation was built once above, so every origin gets the same destination even if it
        // is itself among the origins.
        origins.forEach(origin -> operation.execute(origin, sender(context), source::broadcastSuccess));
        // The result is the number of origins, zero when the targets selector matched nobody.
        return origins.size();
    }
}
