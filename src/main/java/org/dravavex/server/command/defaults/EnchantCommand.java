/*
 * Implements /enchant by building an EnchantmentApplication.Request from the parsed arguments,
 * preparing it against the enchantment registry and applying it to the targeted players. The
 * private Target record exposes a player's name and lets the application read and replace the held
 * item through the player's inventory.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.command.argument.resolver.PlayerSelectorResolver;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.registry.CloudEnchantmentRegistry;

/**
 * {@code /enchant <targets> <enchantment> [level]}: enchants the item each player holds through an
 * {@link EnchantmentApplication}.
 */
public class EnchantCommand extends AdvertisedCommand {

    public EnchantCommand() {
        super("enchant", "commands.enchant.description", "cloudburst.command.enchant");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> builder, String label, CommandArguments arguments) {
        // The level is optional and must be at least 1; both the enchantment node and the level
        // node run the command.
        builder.then(Commands.argument("targets", arguments.players(null))
                .then(Commands.argument("enchantment", arguments.enchantment(null)).executes(this::executeCommand)
                        .then(Commands.argument("level", CommandArgumentTypes.integer(1, Integer.MAX_VALUE))
                                .executes(this::executeCommand))));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Without a level, the single-argument Request constructor is used and decides the level
        // itself.
        EnchantmentApplication.Request request = hasArgument(context, "level")
                ? new EnchantmentApplication.Request(argumentValue(context, "enchantment"), argumentValue(context, "level"))
                : new EnchantmentApplication.Request(argumentValue(context, "enchantment"));
        // Players are resolved when the command runs, and each is wrapped so the application works
        // on Targets alone.
        List<Target> targets = this.<PlayerSelectorResolver>argumentValue(context, "targets").resolve(context.getSource())
                .stream().map(Target::new).toList();
        request.prepare(CloudEnchantmentRegistry.get())
                .applyTo(targets, context.getSource()::sendSuccess, context.getSource()::broadcastSuccess);
        // Returns 1 however many players were enchanted; outcomes are reported through the
        // sendSuccess and broadcastSuccess callbacks given to applyTo.
        return success();
    }

    /**
     * The item a player holds.
     */
    private record Target(Player player) implements EnchantmentApplication.Target {

        @Override
        public String name() {
            return this.player.getName();
        }

        @Override
        public ItemStack selectedItem() {
            return this.player.getInventory().getSelectedItem();
        }

        @Override
        public void setSelectedItem(ItemStack item) {
            // Writing back through the inventory is how a changed item reaches the player's
            // selected slot.
            this.player.getInventory().setSelectedItem(item);
        }
    }
}
