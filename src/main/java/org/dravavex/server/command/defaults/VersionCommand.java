/*
 * Runs /version with one string argument naming a plugin. A PluginVersionReport request built from
 * that name is resolved against the plugin manager given at construction. An empty result fails
 * with the noSuchPlugin message; otherwise each line of the report goes to the sender.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Objects;
import java.util.Optional;

import net.kyori.adventure.text.Component;

import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.plugin.PluginManager;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.command.network.CommandNetworkData;

/**
 * {@code /version <plugin>}: names a loaded plugin's version, description, website and authors
 * through a {@link PluginVersionReport}.
 */
public class VersionCommand extends AdvertisedCommand {

    private final PluginManager plugins;

    public VersionCommand(PluginManager plugins) {
        // NOT_CHEAT is passed along with the command's description and permission.
        super("version", "cloudburst.command.version.description", CommandNetworkData.NOT_CHEAT, "cloudburst.command.version");
        // A null manager fails here at construction rather than on the first run.
        this.plugins = Objects.requireNonNull(plugins, "plugins");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> builder, String label, CommandArguments arguments) {
        builder.then(Commands.argument("plugin", CommandArgumentTypes.string()).executes(this::executeCommand));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        Optional<PluginVersionReport> report = new PluginVersionReport.Request(argumentValue(context, "plugin")).resolve(this.plugins);
        if (report.isEmpty()) {
            return failure(context, Component.translatable("cloudburst.command.version.noSuchPlugin"));
        }
        // sendSuccess reaches the sender alone, unlike the broadcastSuccess the other commands
        // use.
        report.get().messages().forEach(context.getSource()::sendSuccess);
        return success();
    }
}
