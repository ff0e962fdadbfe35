package org.dravavex.server.command.defaults;

import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.potion.PotionEffect;

/**
 * A decoded {@code /effect} sub-command action, independent of a particular entity.
 * <p>
 * {@link #forEffect(PotionEffect, Entity)} decides whether the {@code give} duration means
 * "remove this effect" or "apply it", and {@link #execute(Target)} performs the action against
 * any {@link Target}. {@link Feedback} reports whether the message is sent directly to the
 * sender or broadcast (clear and remove are direct; an apply is broadcast).
 */
public sealed interface EffectCommandAction permits EffectCommandAction.Remove, EffectCommandAction.Clear, EffectCommandAction.Apply {

    /**
     * Runs this action against {@code target}, returning how it is reported.
     */
    Feedback execute(Target target);

    /**
     * Builds a {@code give} action: duration 0 removes {@code effect.type}, anything else
     * applies {@code effect} with {@code source} as the inflicting entity.
     */
    static EffectCommandAction forEffect(PotionEffect effect, @Nullable Entity source) {
        // Only a duration of exactly 0 removes the effect. Any other value, including a negative
        // one, builds an Apply.
        return effect.getDuration() == 0 ? new Remove(effect.getType()) : new Apply(effect, source);
    }

    /**
     * Remove every effect.
     */
    record Clear() implements EffectCommandAction {
        @Override
        public Feedback execute(Target target) {
            // The boolean result is ignored, so the clear message is sent even when no effect was
            // active.
            target.clear(PotionEffectCause.COMMAND);
            return new Feedback(Delivery.DIRECT, Component.translatable(
                    "commands.effect.success.removed.all", Component.text(target.name())));
        }
    }

    /**
     * Remove one effect. Reports {@code commands.effect.success.removed} if it was removed,
     * {@code commands.effect.failure.notActive} if some other effect is active but not
     * this one, or {@code commands.effect.failure.notActive.all} if no effect is active.
     */
    record Remove(EffectType type) implements EffectCommandAction {
        @Override
        public Feedback execute(Target target) {
            // The check happens before remove, so the message reflects whether this type was
            // actually active.
            if (target.has(type)) {
                target.remove(type, PotionEffectCause.COMMAND);
                return new Feedback(Delivery.DIRECT, Component.translatable(
                        "commands.effect.success.removed", Component.text(type.getId().toString()), Component.text(target.name())));
            } else if (target.hasAny()) {
                return new Feedback(Delivery.DIRECT, Component.translatable(
                        "commands.effect.failure.notActive", Component.text(type.getId().toString()), Component.text(target.name())));
            } else {
                return new Feedback(Delivery.DIRECT, Component.translatable(
                        "commands.effect.failure.notActive.all", Component.text(target.name())));
            }
        }
    }

    /**
     * Apply {@code effect}.
     */
    record Apply(PotionEffect effect, @Nullable Entity source) implements EffectCommandAction {
        @Override
        public Feedback execute(Target target) {
            // The result of apply is ignored, and the success message is broadcast either way.
            target.apply(effect, source, PotionEffectCause.COMMAND);
            // Broadcast, unlike the clear/remove messages above, which are sent directly.
            return new Feedback(Delivery.BROADCAST, Component.translatable("commands.effect.success",
                    Component.text(effect.getType().getId().getName()),
                    Component.text(effect.getAmplifier()),
                    Component.text(target.name()),
                    // getDuration() is in ticks (20/s); the message shows seconds.
                    Component.text(effect.getDuration() / 20)));
        }
    }

    /**
     * How the outcome is reported: sent to the sender, or broadcast.
     */
    enum Delivery {
        DIRECT,
        BROADCAST
    }

    /**
     * The outcome of an action: where it is sent, and what it says.
     */
    record Feedback(Delivery delivery, Component message) {

        void deliver(Consumer<Component> direct, Consumer<Component> broadcast) {
            // This switch statement is not exhaustive-checked, so a new Delivery value with no
            // case would deliver nothing.
            switch (delivery) {
                case DIRECT -> direct.accept(message);
                case BROADCAST -> broadcast.accept(message);
            }
        }
    }

    /**
     * A thing an effect can be applied to.
     */
    interface Target {

        String name();

        boolean has(EffectType type);

        boolean hasAny();

        boolean clear(PotionEffectCause cause);

        boolean remove(EffectType type, PotionEffectCause cause);

        boolean apply(PotionEffect effect, @Nullable Entity source, PotionEffectCause cause);
    }
}
