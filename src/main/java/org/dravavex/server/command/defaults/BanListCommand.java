/*
 * Prints the player and IP ban lists to the sender. Each list yields a header with its entry
 * count, followed by one "target | source | reason" line per entry. The command's result is how
 * many entries were shown.
 */
package org.dravavex.server.command.defaults;

import com.google.common.net.InetAddresses;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.dravavex.api.Server;
import org.dravavex.api.ban.BanEntry;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.command.CommandUtils;

/**
 * {@code /banlist} command. Sub-commands {@code players} and {@code ips} restrict the
 * listing to that ban list; with no sub-command both are printed.
 */
public class BanListCommand extends AdvertisedCommand {

    public BanListCommand() {
        super("banlist", "Lists active player and IP bans", "cloudburst.command.banlist");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> builder, String label, CommandArguments arguments) {
        // The bare command runs execute and prints both lists; the players and ips literals go
        // through executeCommand with just one of the two listing methods.
        builder.executes(this::executeCommand)
                .then(Commands.literal("players").executes(context -> executeCommand(context, this::players)))
                .then(Commands.literal("ips").executes(context -> executeCommand(context, this::ips)));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        // Example: two player bans and one IP ban print two headers and three entry lines, and the
        // command returns 3.
        return players(context) + ips(context);
    }

    private int players(CommandContext<CommandSourceStack> context) {
        Server server = sender(context).getServer();
        // Each banned UUID is looked up as an offline player to get its shown name, with the UUID
        // string passed as the second argument to displayName.
        return show(context, "commands.banlist.players", server.getPlayerBanList().getBanEntries(),
                uuid -> CommandUtils.displayName(server.getOfflinePlayer(uuid), uuid.toString()));
    }

    private int ips(CommandContext<CommandSourceStack> context) {
        return show(context, "commands.banlist.ips", sender(context).getServer().getIpBanList().getBanEntries(),
                InetAddresses::toAddrString);
    }

    private static <T> int show(CommandContext<CommandSourceStack> context, String title,
                                Collection<BanEntry<T>> entries, Function<T, String> displayName) {
        // The header is sent even when the list is empty, in which case the method returns 0.
        context.getSource().sendSuccess(Component.translatable(title, Component.text(entries.size())));
        for (BanEntry<T> entry : entries) {
            context.getSource().sendSuccess(Component.text(displayName.apply(entry.target()) + " | "
                    + entry.source() + " | " + entry.reason()));
        }
        return entries.size();
    }
}
