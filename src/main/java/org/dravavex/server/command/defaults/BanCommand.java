/*
 * Bans a player by UUID through the server's player ban list. The typed name is looked up as an
 * offline player, and the command is refused if that player has no UUID or is already banned.
 * Otherwise an entry is added with the sender's name and the optional reason. An online target is
 * then kicked with a message built from that entry, and the ban is broadcast.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.dravavex.api.ban.BanEntry;
import org.dravavex.api.ban.BanList;
import org.dravavex.api.command.CommandSender;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.event.player.KickCause;
import org.dravavex.api.player.OfflinePlayer;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.command.CommandUtils;
import org.dravavex.server.command.network.CommandNetworkData;
import org.dravavex.server.player.BanMessages;

/**
 * {@code /ban} command backed by the server's player {@link BanList}.
 * <p>
 * The target is parsed as a raw string rather than a selector argument so a player can be banned
 * while offline.
 */
public class BanCommand extends AdvertisedCommand {

    public BanCommand() {
        super("ban", "commands.ban.description", CommandNetworkData.NOT_CHEAT, "cloudburst.command.ban");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> builder, String label, CommandArguments arguments) {
        // Both the name alone and the name followed by a reason run the same method; execute tells
        // the two forms apart with hasArgument.
        builder.then(Commands.argument("player", CommandArgumentTypes.string()).executes(this::executeCommand)
                .then(Commands.argument("reason", CommandArgumentTypes.message()).executes(this::executeCommand)));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        CommandSender sender = sender(context);
        String targetName = argumentValue(context, "player");
        OfflinePlayer target = sender.getServer().getOfflinePlayer(targetName);
        UUID targetUuid = target.getUniqueId();
        if (targetUuid == null) {
            return failure(context, Component.translatable("commands.generic.player.notFound"));
        }

        BanList<UUID> bans = sender.getServer().getPlayerBanList();
        if (bans.isBanned(targetUuid)) {
            return failure(context, Component.translatable("commands.ban.failed", Component.text(targetName)));
        }

        // A missing reason is passed on as null. The broadcast below shows entry.reason(), so its
        // text is whatever the ban list stored for the entry.
        String reason = hasArgument(context, "reason") ? argumentValue(context, "reason") : null;
        BanEntry<UUID> entry = bans.addBan(targetUuid, reason, null, sender.getName());
        // Only a player who is online right now is kicked; an offline target is just recorded in
        // the ban list.
        target.getPlayer().ifPresent(player -> player.kick(BanMessages.player(entry), KickCause.BANNED));
        // The shown name comes from CommandUtils.displayName, with the typed name passed as its
        // second argument.
        return broadcastSuccess(context, Component.translatable("commands.ban.success", Component.text(CommandUtils.displayName(target, targetName)))
                .append(Component.text(": " + entry.reason())));
    }
}
