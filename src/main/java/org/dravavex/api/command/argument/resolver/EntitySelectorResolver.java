package org.dravavex.api.command.argument.resolver;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.entity.Entity;

/**
 * A parsed entity selector or player name, resolved for the source a command runs for.
 */
@FunctionalInterface
public interface EntitySelectorResolver {

    /**
     * The entities selected; an empty selection is an error.
     */
    List<Entity> resolve(CommandSourceStack source) throws CommandSyntaxException;
}
