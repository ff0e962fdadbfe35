package org.dravavex.api.command.argument;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.command.argument.resolver.EntitySelectorResolver;
import org.dravavex.api.command.argument.resolver.PlayerSelectorResolver;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.potion.EffectType;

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

    /**
     * One entity by selector, or a player by name.
     */
    CommandArgumentType<EntitySelectorResolver> entity(@Nullable String displayName);

    CommandArgumentType<BlockType> block(@Nullable String displayName);

    CommandArgumentType<EnchantmentType> enchantment(@Nullable String displayName);

    CommandArgumentType<EffectType> effect(@Nullable String displayName);
}
