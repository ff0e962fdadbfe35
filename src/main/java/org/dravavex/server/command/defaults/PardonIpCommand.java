/*
 * Implements the pardon-ip command. Suggestions list banned addresses that start with the typed
 * text. Execution accepts only an IP literal, parses it, and pardons it if the IP ban list holds
 * it, then broadcasts success.
 */
package org.dravavex.server.command.defaults;

import com.google.common.net.InetAddresses;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.net.InetAddress;

import net.kyori.adventure.text.Component;

import org.dravavex.api.ban.BanList;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.server.command.AdvertisedCommand;

public class PardonIpCommand extends AdvertisedCommand {

    public PardonIpCommand() {
        super("pardon-ip", "Removes an IP address ban", "cloudburst.command.pardon-ip");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> root, String literal, CommandArguments args) {
        root.then(Commands.argument("target", CommandArgumentTypes.string())
                .suggests((context, builder) -> {
                    sender(context).getServer().getIpBanList().getBanEntries().stream()
                            .map(entry -> InetAddresses.toAddrString(entry.target()))
                            .filter(address -> address.startsWith(builder.getRemainingLowerCase()))
                            .forEach(builder::suggest);
                    return builder.buildFuture();
                })
                .executes(this::executeCommand));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) {
        String value = argumentValue(context, "target");
        // Guava accepts only IP literals here, so a hostname is rejected as invalid without any
        // lookup.
        if (!InetAddresses.isInetAddress(value)) {
            return failure(context, Component.translatable("commands.unbanip.invalid"));
        }

        // Parsing normalizes the text, so "::0001" is reported back as "::1".
        InetAddress address = InetAddresses.forString(value);
        BanList<InetAddress> bans = sender(context).getServer().getIpBanList();
        if (!bans.isBanned(address)) {
            // Unlike the other outcomes, this message is plain text rather than a translatable
            // key.
            return failure(context, Component.text("IP address is not banned: " + InetAddresses.toAddrString(address)));
        }

        // The pardon happens only after the ban check succeeds, so a failed run changes nothing.
        bans.pardon(address);
        return broadcastSuccess(context, Component.translatable("commands.unbanip.success", Component.text(InetAddresses.toAddrString(address))));
    }
}
