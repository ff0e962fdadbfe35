/*
 * Parses /xp with an amount written as text and an optional player selector, then turns the amount
 * into an ExperienceChange. The change is applied to each resolved player, or to the sender when
 * it is a player. Each application yields a Feedback whose translation key and amount are
 * broadcast with the player's name, and the number of players is returned.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.command.argument.resolver.PlayerSelectorResolver;
import org.dravavex.api.player.Player;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.command.CommandUsageException;
import org.dravavex.server.player.CloudPlayer;

/**
 * {@code /xp <amount>[L] [player]}: gives experience points, or levels with the {@code L} suffix, to
 * the players or to the sender, through an {@link ExperienceChange}.
 */
public class XpCommand extends AdvertisedCommand {

    public XpCommand() {
        super("xp", "commands.xp.description", "cloudburst.command.xp");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> builder, String label, CommandArguments arguments) {
        // amount is a plain string, not an integer, so that a suffixed form can reach parseLevels.
        builder.then(Commands.argument("amount", CommandArgumentTypes.string()).executes(this::executeCommand)
                .then(Commands.argument("player", arguments.players(null)).executes(this::executeCommand)));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        String amount = argumentValue(context, "amount");
        ExperienceChange change;
        try {
            // parseLevels gets the first try; only when it is empty is the text read as points, so
            // "30" becomes Points(30). NumberFormatException is an IllegalArgumentException, so
            // "abc" or a value past the int range ends as a usage error.
            change = ExperienceChange.parseLevels(amount).orElseGet(() -> new ExperienceChange.Points(Integer.parseInt(amount)));
        } catch (IllegalArgumentException e) {
            throw new CommandUsageException();
        }
        List<Player> players;
        if (hasArgument(context, "player")) {
            players = this.<PlayerSelectorResolver>argumentValue(context, "player").resolve(context.getSource());
        } else if (sender(context) instanceof Player player) {
            players = List.of(player);
        } else {
            // Without a selector, a sender that is not a player has no one to change.
            throw new CommandUsageException();
        }
        for (Player player : players) {
            // The cast to CloudPlayer reaches getExperience; every player gets the same change
            // object.
            ExperienceChange.Feedback feedback = change.apply(((CloudPlayer) player).getExperience());
            context.getSource().broadcastSuccess(Component.translatable(feedback.key(),
                    Component.text(feedback.amount()), Component.text(player.getName())));
        }
        return players.size();
    }
}
