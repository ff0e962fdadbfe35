package org.dravavex.api.command.argument;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * The built-in argument types.
 */
public final class CommandArgumentTypes {

    private CommandArgumentTypes() {
    }

    /**
     * One word, up to the next space, or a quoted string.
     */
    public static CommandArgumentType<String> string() {
        return reader -> {
            if (reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) {
                return reader.readQuotedString();
            }
            int start = reader.getCursor();
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            return reader.getString().substring(start, reader.getCursor());
        };
    }

    /**
     * The rest of the line, as text.
     */
    public static CommandArgumentType<String> text() {
        return message();
    }

    /**
     * The rest of the line.
     */
    public static CommandArgumentType<String> message() {
        return reader -> {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        };
    }

    /**
     * One of fixed words, offered as completions; {@code enumName} names the set to clients.
     */
    public static CommandArgumentType<String> fixedEnumNamed(String displayName, String enumName, String... values) {
        List<String> words = List.of(values);
        DynamicCommandExceptionType unknown = new DynamicCommandExceptionType(
                word -> new LiteralMessage("Expected one of " + String.join(", ", words) + " for " + displayName + ", not " + word));
        return new CommandArgumentType<>() {
            @Override
            public String parse(StringReader reader) throws CommandSyntaxException {
                int start = reader.getCursor();
                String word = string().parse(reader);
                if (!words.contains(word)) {
                    reader.setCursor(start);
                    throw unknown.createWithContext(reader, word);
                }
                return word;
            }

            @Override
            public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
                words.stream().filter(word -> word.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase()))
                        .forEach(builder::suggest);
                return builder.buildFuture();
            }

            @Override
            public Collection<String> getExamples() {
                return words;
            }
        };
    }
}
