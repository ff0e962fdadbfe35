/*
 * Implements /effect by turning the parsed arguments into one EffectCommandAction and running it
 * on each living entity the targets selector yields. Every optional trailing argument node can run
 * the command, so execute reads whichever arguments were given and supplies defaults for the rest.
 * The private Target record adapts a CloudLivingEntity to the action's interface, letting the
 * action query, clear, remove or add effects without knowing the entity class.
 */
package org.dravavex.server.command.defaults;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.command.CommandSourceStack;
import org.dravavex.api.command.Commands;
import org.dravavex.api.command.argument.CommandArgumentTypes;
import org.dravavex.api.command.argument.CommandArguments;
import org.dravavex.api.command.argument.resolver.EntitySelectorResolver;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.command.AdvertisedCommand;
import org.dravavex.server.entity.CloudLivingEntity;

/**
 * {@code /effect <targets> clear} and {@code /effect <targets> <effect> [seconds] [amplifier] [hideParticles]}:
 * each living target is given, or rid of, effects through an {@link EffectCommandAction}.
 */
public class EffectCommand extends AdvertisedCommand {

    public EffectCommand() {
        super("effect", "commands.effect.description", "cloudburst.command.effect");
    }

    @Override
    public void configure(LiteralArgumentBuilder<CommandSourceStack> builder, String label, CommandArguments arguments) {
        // Every node from the effect onward can run the command, so input may stop after any
        // argument; seconds range from 0 to 1000000, amplifier from 0 to 255, and hideParticles
        // accepts only true or false.
        builder.then(Commands.argument("targets", arguments.entities(null))
                .then(Commands.literal("clear").executes(this::executeCommand))
                .then(Commands.argument("effect", arguments.effect(null)).executes(this::executeCommand)
                        .then(Commands.argument("seconds", CommandArgumentTypes.integer(0, 1000000)).executes(this::executeCommand)
                                .then(Commands.argument("amplifier", CommandArgumentTypes.integer(0, 255)).executes(this::executeCommand)
                                        .then(Commands.argument("hideParticles",
                                                CommandArgumentTypes.fixedEnumNamed("hideParticles", "Boolean", "true", "false"))
                                                .executes(this::executeCommand))))));
    }

    @Override
    protected int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Clear is the default, used when the path went through the clear literal and no effect
        // was parsed.
        EffectCommandAction action = new EffectCommandAction.Clear();
        if (hasArgument(context, "effect")) {
            // Seconds default to 30 and amplifier to 0 when their nodes were not reached.
            int seconds = hasArgument(context, "seconds") ? this.<Integer>argumentValue(context, "seconds") : 30;
            int amplifier = hasArgument(context, "amplifier") ? this.<Integer>argumentValue(context, "amplifier") : 0;
            boolean hideParticles = hasArgument(context, "hideParticles") && "true".equals(argumentValue(context, "hideParticles"));
            // Durations are in ticks at 20 per second, so the default 30 seconds gives 600 ticks
            // and the maximum 1000000 gives 20000000, well within int range; particles show unless
            // hideParticles is true.
            PotionEffect effect = new PotionEffect(argumentValue(context, "effect"), seconds * 20, amplifier, false, !hideParticles);
            // The sender is passed as the effect's source only when it is an entity.
            action = EffectCommandAction.forEffect(effect, sender(context) instanceof Entity entity ? entity : null);
        }
        int affected = 0;
        // Non-living targets are skipped and not counted; the result is the number of living
        // targets the action ran on, whatever each one reported.
        for (Entity entity : this.<EntitySelectorResolver>argumentValue(context, "targets").resolve(context.getSource())) {
            if (entity instanceof CloudLivingEntity living) {
                action.execute(new Target(living)).deliver(context.getSource()::sendSuccess, context.getSource()::broadcastSuccess);
                affected++;
            }
        }
        return affected;
    }

    /**
     * The effects of a living entity.
     */
    private record Target(CloudLivingEntity entity) implements EffectCommandAction.Target {

        @Override
        public String name() {
            return this.entity.getName();
        }

        @Override
        public boolean has(EffectType type) {
            return this.entity.hasEffect(type);
        }

        @Override
        public boolean hasAny() {
            return !this.entity.getEffects().isEmpty();
        }

        @Override
        public boolean clear(PotionEffectCause cause) {
            // Each effect is removed by its type; the result is whether the list read here was
            // non-empty.
            List<PotionEffect> effects = this.entity.getEffects();
            effects.forEach(effect -> this.entity.removeEffect(effect.getType()));
            return !effects.isEmpty();
        }

        @Override
        public boolean remove(EffectType type, PotionEffectCause cause) {
            return this.entity.removeEffect(type);
        }

        @Override
        public boolean apply(PotionEffect effect, @Nullable Entity source, PotionEffectCause cause) {
            return this.entity.addPotionEffect(effect, source, cause);
        }
    }
}
