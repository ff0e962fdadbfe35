/*
 * Bans an IP address through the server's IP ban list. resolveAddress turns the target string into
 * a literal address or an online player's address. An unresolvable target or an already banned
 * address fails. Otherwise the ban is recorded with the sender's name and broadcast, and every
 * online player at that address is kicked. The command's result is the number of players kicked.
 */
package org.dravavex.server.command.defaults;

import com.google.common.net.InetAddresses;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.dravavex.api.Server;
import org.dravavex.api.ban.BanEntry;
import org.dravavex.api.ban.BanList;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.event.player.KickCause;
import org.dravavex.api.player.Player;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.player.BanMessages;

/**
 * {@code /ban-ip} command backed by the server's IP {@link BanList}.
 * <p>
 * The target is either an IP address or the name of an online player whose address is banned; every
 * currently-online player from that address is kicked.
 */
public class BanIpCommand extends AdvertisedCommand {

    public BanIpCommand() {
        super("ban-ip", "commands.banip.description", "cloudburst.command.ban-ip");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> builder, String label, CommandArguments arguments) {
        builder.then(Commands.argument("target", CommandArgumentTypes.string()).executes(this::executeCommand)
                .then(Commands.argument("reason", CommandArgumentTypes.message()).executes(this::executeCommand)));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        Server server = sender(context).getServer();
        String target = argumentValue(context, "target");

        // Null covers both an unmatched player name and a matched player whose address is unknown,
        // so both cases report commands.banip.invalid.
        InetAddress address = resolveAddress(server, target);
        if (address == null) {
            return failure(context, Component.translatable("commands.banip.invalid"));
        }

        BanList<InetAddress> ipBans = server.getIpBanList();
        if (ipBans.isBanned(address)) {
            // toAddrString gives Guava's canonical text form, so IPv6 addresses are shown
            // compressed rather than as typed.
            return failure(context, Component.translatable(
                    "cloudburst.command.banip.alreadyBanned", Component.text(InetAddresses.toAddrString(address))));
        }

        // Collect the affected players before the ban is added; they are kicked after the broadcast.
        List<? extends Player> affected = server.getOnlinePlayers().values().stream()
                .filter(player -> {
                    InetSocketAddress remote = player.getAddress();
                    // Only the host address is compared, not the port, so several clients
                    // connecting from the same address are all included.
                    return remote != null && address.equals(remote.getAddress());
                })
                .toList();

        String reason = hasArgument(context, "reason") ? argumentValue(context, "reason") : null;
        BanEntry<InetAddress> entry = ipBans.addBan(address, reason, null, sender(context).getName());

        context.getSource().broadcastSuccess(Component.translatable("commands.banip.success",
                        Component.text(InetAddresses.toAddrString(address)))
                .append(Component.text(": " + entry.reason())));

        for (Player player : affected) {
            player.kick(BanMessages.address(entry), KickCause.IP_BANNED);
        }
        // A successful ban with no matching player online returns 0, even though success was
        // already broadcast.
        return affected.size();
    }

    /**
     * A string that Guava accepts as an IP literal is parsed directly, with no name lookup.
     * Otherwise the target is matched case-insensitively against online player names, and the
     * first match that has both a socket address and an InetAddress wins.
     */
    private static InetAddress resolveAddress(Server server, String target) {
        if (InetAddresses.isInetAddress(target)) {
            return InetAddresses.forString(target);
        }
        return server.getOnlinePlayers().values().stream()
                .filter(player -> player.getName().equalsIgnoreCase(target))
                .map(Player::getAddress)
                .filter(Objects::nonNull)
                .map(InetSocketAddress::getAddress)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }
}
