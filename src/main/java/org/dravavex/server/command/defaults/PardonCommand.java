/*
 * Implements the pardon command, which takes one "player" argument that may be a name or a UUID
 * string. Suggestions list the display names of banned players that match what has been typed.
 * Execution resolves the argument to an offline player, checks the player ban list, and only then
 * lifts the ban and broadcasts the result.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.dravavex.api.Server;
import org.dravavex.api.ban.BanList;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.command.CommandUtils;

public class PardonCommand extends AdvertisedCommand {

    public PardonCommand() {
        super("pardon", "Removes a player ban", "cloudburst.command.pardon");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> root, String literal, CommandArguments args) {
        root.then(Commands.argument("player", CommandArgumentTypes.string())
                .suggests((context, builder) -> {
                    Server server = sender(context).getServer();
                    // Each ban entry's UUID is turned into a display name, falling back to the
                    // UUID text. Names are kept when they start with the typed text, ignoring
                    // case.
                    server.getPlayerBanList().getBanEntries().stream()
                            .map(entry -> CommandUtils.displayName(server.getOfflinePlayer(entry.target()), entry.target().toString()))
                            .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase()))
                            .forEach(builder::suggest);
                    return builder.buildFuture();
                })
                .executes(this::executeCommand));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        Server server = sender(context).getServer();
        String target = argumentValue(context, "player");
        UUID targetId;
        // Text that parses as a UUID is looked up by id, and anything else is looked up by name.
        try {
            targetId = UUID.fromString(target);
        } catch (IllegalArgumentException ignored) {
            targetId = null;
        }

        OfflinePlayer player = targetId == null ? server.getOfflinePlayer(target) : server.getOfflinePlayer(targetId);
        UUID uuid = player.getUniqueId();
        BanList<UUID> bans = server.getPlayerBanList();
        // A player with no UUID or no ban gets a failure that echoes the raw input, and the ban
        // list is left untouched.
        if (uuid == null || !bans.isBanned(uuid)) {
            return failure(context, Component.translatable("commands.unban.failed", Component.text(target)));
        }

        bans.pardon(uuid);
        // Reports the player's display name, with the typed text as the fallback.
        return broadcastSuccess(context, Component.translatable("commands.unban.success", Component.text(CommandUtils.displayName(player, target))));
    }
}
