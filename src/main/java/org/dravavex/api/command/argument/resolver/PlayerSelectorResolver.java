package org.dravavex.api.command.argument.resolver;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.player.Player;

/**
 * A parsed player selector or name, resolved for the source a command runs for.
 */
@FunctionalInterface
public interface PlayerSelectorResolver {

    /**
     * The players selected; an empty selection is an error.
     */
    List<Player> resolve(CommandSourceStack source) throws CommandSyntaxException;
}
