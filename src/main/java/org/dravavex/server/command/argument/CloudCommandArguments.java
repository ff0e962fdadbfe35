/*
 * Supplies the server's command argument types. Item, enchantment, effect and particle types are
 * built over registries fetched through their static get() accessors on every call. Block types
 * use the registry given at construction. All four selector types are handed to one
 * CloudSelectorArguments instance held for the object's lifetime.
 */
package org.dravavex.server.command.argument;

import java.util.Objects;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.command.argument.CommandArgumentType;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.command.argument.resolver.EntitySelectorResolver;
import org.dravavex.api.command.argument.resolver.PlayerSelectorResolver;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.level.particle.ParticleType;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.server.registry.CloudEffectRegistry;
import org.dravavex.server.registry.CloudEnchantmentRegistry;
import org.dravavex.server.registry.CloudItemRegistry;
import org.dravavex.server.registry.CloudParticleRegistry;

/**
 * Builds the built-in argument types from the server registries and delegates
 * the selector arguments to {@link CloudSelectorArguments}.
 */
public class CloudCommandArguments implements CommandArguments {

    private final BlockRegistry blocks;
    /**
     * Created once per instance, so the player, players, entity and entities methods all share the
     * same selector source.
     */
    private final CloudSelectorArguments selectors = new CloudSelectorArguments();

    public CloudCommandArguments(BlockRegistry blocks) {
        // Fails fast on a null registry, because block() passes this field on without checking it.
        this.blocks = Objects.requireNonNull(blocks, "blocks");
    }

    public CommandArgumentType<ItemType> item(@Nullable String displayName) {
        // Fetched once into a local so that the predicate below consults the same registry
        // instance the argument type is built from.
        CloudItemRegistry registry = CloudItemRegistry.get();
        // The predicate accepts an item if it is air, if the registry has no vanilla definition
        // for its id, or if the registry lists it as a creative item. A vanilla item that is not a
        // creative item is the only case it rejects.
        return CommandArgumentTypes.item(displayName, registry,
                item -> item.isAir() || !registry.isVanillaDefinition(item.getId()) || registry.isCreativeItem(item));
    }

    public CommandArgumentType<BlockType> block(@Nullable String displayName) {
        return CommandArgumentTypes.block(displayName, this.blocks);
    }

    public CommandArgumentType<EnchantmentType> enchantment(@Nullable String displayName) {
        return CommandArgumentTypes.enchantment(displayName, CloudEnchantmentRegistry.get());
    }

    public CommandArgumentType<EffectType> effect(@Nullable String displayName) {
        return CommandArgumentTypes.effect(displayName, CloudEffectRegistry.get());
    }

    public CommandArgumentType<ParticleType> particle(@Nullable String displayName) {
        return CommandArgumentTypes.particle(displayName, CloudParticleRegistry.get());
    }

    public CommandArgumentType<PlayerSelectorResolver> player(@Nullable String displayName) {
        return this.selectors.player(displayName);
    }

    @Override
    public CommandArgumentType<PlayerSelectorResolver> players(@Nullable String displayName) {
        return this.selectors.players(displayName);
    }

    public CommandArgumentType<EntitySelectorResolver> entity(@Nullable String displayName) {
        return this.selectors.entity(displayName);
    }

    @Override
    public CommandArgumentType<EntitySelectorResolver> entities(@Nullable String displayName) {
        return this.selectors.entities(displayName);
    }

}
