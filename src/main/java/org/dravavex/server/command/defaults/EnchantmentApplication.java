package org.dravavex.server.command.defaults;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.Generated;

import net.kyori.adventure.text.Component;

import org.dravavex.api.enchantment.Enchantment;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.registry.CloudEnchantmentRegistry;

public final class EnchantmentApplication {

    /**
     * The state an enchantment reads and mutates while it is applied.
     */
    public interface Target {

        String name();

        ItemStack selectedItem();

        void setSelectedItem(ItemStack item);
    }

    public record Request(EnchantmentType type, int level) {

        public Request(EnchantmentType type) {
            this(type, 1);
        }

        Plan prepare(CloudEnchantmentRegistry enchantments) {
            if (this.level > this.type.maxLevel()) {
                return new InvalidLevel(this.type, this.level);
            }

            return new Ready(enchantments.getEnchantment(this.type, this.level), enchantments);
        }
    }

    public sealed interface Plan permits InvalidLevel, Ready {

        void applyTo(List<? extends Target> targets, Consumer<Component> direct, Consumer<Component> broadcast);
    }

    // region Plans

    private record InvalidLevel(EnchantmentType type, int level) implements Plan {

        @Override
        public void applyTo(List<? extends Target> targets, Consumer<Component> direct, Consumer<Component> broadcast) {
            direct.accept(Component.translatable("commands.enchant.invalidLevel",
                    Component.text(this.type.identifier().toString()), Component.text(this.level)));
        }
    }

    public sealed interface ItemResult permits EmptyItem, Incompatible, Replacement {
    }

    public enum EmptyItem implements ItemResult {INSTANCE}

    public record Incompatible(EnchantmentType type) implements ItemResult {
    }

    public record Replacement(ItemStack item) implements ItemResult {
    }

    /**
     * Applies the enchantment to the selected item of every target, reporting the outcome for each one.
     */
    public record Ready(Enchantment enchantment, CloudEnchantmentRegistry registry) implements Plan {

        @Override
        public void applyTo(List<? extends Target> targets, Consumer<Component> direct, Consumer<Component> broadcast) {
            for (Target target : targets) {
                ItemResult result = evaluateItem(target.selectedItem());
                Feedback feedback = switch (result) {
                    case EmptyItem empty ->
                            new Feedback(Delivery.DIRECT, Component.translatable("commands.enchant.noItem", Component.text(target.name())));
                    case Incompatible rejected ->
                            new Feedback(Delivery.DIRECT, Component.translatable("commands.enchant.cantEnchant",
                                    Component.text(rejected.type().identifier().toString())));
                    case Replacement replacement -> {
                        target.setSelectedItem(replacement.item());
                        yield new Feedback(Delivery.BROADCAST, Component.translatable("commands.enchant.success",
                                Component.text(target.name())));
                    }
                };
                feedback.deliver(direct, broadcast);
            }
        }

        ItemResult evaluateItem(ItemStack original) {
            if (original.isEmpty()) {
                return EmptyItem.INSTANCE;
            }
            if (!this.registry.canEnchant(this.enchantment, original)) {
                return new Incompatible(this.enchantment.type());
            }

            Map<EnchantmentType, Enchantment> updated = new HashMap<>(original.getOrDefault(
                    ItemDataComponents.ENCHANTMENTS, Map.of()));
            updated.put(this.enchantment.type(), this.enchantment);

            ItemStack newItem = original.toBuilder()
                    .setData(ItemDataComponents.ENCHANTMENTS, updated)
                    .build();

            return new Replacement(newItem);
        }
    }

    private record Feedback(Delivery delivery, Component message) {

        private void deliver(Consumer<Component> direct, Consumer<Component> broadcast) {
            switch (this.delivery) {
                case DIRECT -> direct.accept(this.message);
                case BROADCAST -> broadcast.accept(this.message);
            }
        }
    }

    private enum Delivery {
        DIRECT,
        BROADCAST
    }

    // endregion

    @Generated
    private EnchantmentApplication() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
