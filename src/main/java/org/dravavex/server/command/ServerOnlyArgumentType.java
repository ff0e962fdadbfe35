/*
 * Adapts a CommandArgumentType to Brigadier's ArgumentType by forwarding parsing and suggestions
 * to it unchanged.
 */
package org.dravavex.server.command;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.dravavex.api.command.argument.CommandArgumentType;

/**
 * An argument parsed on the server alone, which clients are not told of.
 */
public record ServerOnlyArgumentType<T>(CommandArgumentType<T> parser) implements ArgumentType<T> {

    public ServerOnlyArgumentType {
        // Fails fast with a NullPointerException naming parser, rather than failing on the first
        // parse.
        Objects.requireNonNull(parser, "parser");
    }

    @Override
    public T parse(StringReader reader) throws CommandSyntaxException {
        // Parse errors and cursor movement come straight from the wrapped parser.
        return this.parser.parse(reader);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Completions come entirely from the wrapped parser, which gets the same builder and its
        // typed prefix.
        return this.parser.listSuggestions(context, builder);
    }
}
