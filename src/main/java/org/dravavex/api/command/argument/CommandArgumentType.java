package org.dravavex.api.command.argument;

import com.mojang.brigadier.arguments.ArgumentType;

/**
 * A parser of one command argument.
 */
public interface CommandArgumentType<T> extends ArgumentType<T> {
}
