package org.dravavex.api.command.argument;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.command.argument.resolver.EntitySelectorResolver;
import org.dravavex.api.command.argument.resolver.PlayerSelectorResolver;

/**
 * The argument types that depend on the server's registries, handed to each command as it is
 * registered.
 */
public interface CommandArguments {

    /**
     * Players by selector or name.
     */
    CommandArgumentType<PlayerSelectorResolver> players(@Nullable String displayName);

    /**
     * Entities by selector, or players by name.
     */
    CommandArgumentType<EntitySelectorResolver> entities(@Nullable String displayName);
}
