/*
 * Static helpers that pin brigadier's generic builders to CommandSourceStack, so command trees
 * need no explicit type arguments.
 */
package org.dravavex.api.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.function.Predicate;

import org.dravavex.api.command.argument.CommandArgumentType;

/**
 * Builders of command trees over {@link CommandSourceStack}.
 */
public final class Commands {

    private Commands() {
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, CommandArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Checks the sender's permission each time brigadier tests the node, so a change in
     * permissions applies without rebuilding the tree.
     */
    public static Predicate<CommandSourceStack> requiresPermission(String permission) {
        return source -> source.sender().hasPermission(permission);
    }
}
