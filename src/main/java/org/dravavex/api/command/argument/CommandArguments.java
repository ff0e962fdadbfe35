package org.dravavex.api.command.argument;

/**
 * The argument types that depend on the server's registries, handed to each command as it is
 * registered.
 */
public interface CommandArguments {
}
