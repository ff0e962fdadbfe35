/*
 * Parsers for command arguments, each returned as a CommandArgumentType that brigadier drives by
 * calling parse on a StringReader. The simple types are lambdas over the reader. The word-based
 * types reuse string() to cut one word, then check it against a fixed list or a registry lookup.
 * On a bad value they move the cursor back to the word's start before throwing, so the error
 * points at where the argument began. They offer completions by filtering known words against what
 * was typed.
 */
package org.dravavex.api.command.argument;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.enchantment.EnchantmentType;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.level.particle.ParticleType;
import org.dravavex.api.potion.EffectType;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.registry.EffectRegistry;
import org.dravavex.api.registry.EnchantmentRegistry;
import org.dravavex.api.registry.ItemRegistry;
import org.dravavex.api.registry.ParticleRegistry;
import org.dravavex.api.util.Identifier;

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
            // A leading quote hands over to brigadier's quoted reader, which handles escapes and
            // the closing quote.
            if (reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) {
                return reader.readQuotedString();
            }
            int start = reader.getCursor();
            // Stops only at a space, unlike StringReader.readUnquotedString, so ids such as
            // minecraft:stone stay one word. At a space or at the end of input, the word is empty.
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
            // Moving the cursor to the end marks the whole rest as consumed, so nothing can follow
            // this argument; at the end of input it returns an empty string.
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        };
    }

    /**
     * A whole number from {@code min} to {@code max}.
     */
    public static CommandArgumentType<Integer> integer(int min, int max) {
        // Built once per integer() call and shared by every parse of the returned parser.
        DynamicCommandExceptionType outside = new DynamicCommandExceptionType(
                number -> new LiteralMessage("Expected a whole number from " + min + " to " + max + ", not " + number));
        return reader -> {
            int start = reader.getCursor();
            // readInt throws brigadier's own error for text that is not a whole number; only the
            // range check below belongs to this parser.
            int number = reader.readInt();
            // The bounds are inclusive: with integer(1, 64), 64 passes and 70 fails as "Expected a
            // whole number from 1 to 64, not 70".
            if (number < min || number > max) {
                // Rewinds so the error's context points at the number's first character, not past
                // it.
                reader.setCursor(start);
                throw outside.createWithContext(reader, number);
            }
            return number;
        };
    }

    /**
     * A number, such as a coordinate.
     */
    public static CommandArgumentType<Float> number() {
        // Accepts any float brigadier can read, with no range check.
        return StringReader::readFloat;
    }

    /**
     * One of fixed words, offered as completions; {@code enumName} names the set to clients.
     */
    public static CommandArgumentType<String> fixedEnumNamed(String displayName, String enumName, String... values) {
        // List.of copies the words and throws on a null one.
        List<String> words = List.of(values);
        DynamicCommandExceptionType unknown = new DynamicCommandExceptionType(
                word -> new LiteralMessage("Expected one of " + String.join(", ", words) + " for " + displayName + ", not " + word));
        return new CommandArgumentType<>() {
            @Override
            public String parse(StringReader reader) throws CommandSyntaxException {
                int start = reader.getCursor();
                String word = string().parse(reader);
                // Matching is exact, so the case must match the listed word.
                if (!words.contains(word)) {
                    reader.setCursor(start);
                    throw unknown.createWithContext(reader, word);
                }
                return word;
            }

            @Override
            public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
                // Both sides are lowercased, so typing "AD" still offers "add".
                words.stream().filter(word -> word.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase()))
                        .forEach(builder::suggest);
                return builder.buildFuture();
            }
        };
    }

    /**
     * An item type by its id, {@code minecraft:} when no namespace is given, among those the filter
     * accepts.
     */
    public static CommandArgumentType<ItemType> item(@Nullable String displayName, ItemRegistry registry, Predicate<ItemType> filter) {
        // The filter applies to the lookup and to completions alike, so a type it rejects is
        // neither offered nor parsed, and is reported as unknown.
        return registered(displayName, "item", id -> registry.getType(id).filter(filter).orElse(null),
                () -> registry.getTypes().stream().filter(filter).map(type -> type.getId().toString()).toList());
    }

    public static CommandArgumentType<BlockType> block(@Nullable String displayName, BlockRegistry registry) {
        return registered(displayName, "block", id -> registry.getType(id).orElse(null),
                () -> registry.getTypes().stream().map(type -> type.getId().toString()).toList());
    }

    public static CommandArgumentType<EnchantmentType> enchantment(@Nullable String displayName, EnchantmentRegistry registry) {
        return registered(displayName, "enchantment", registry::getType,
                () -> registry.values().stream().map(type -> type.identifier().toString()).toList());
    }

    public static CommandArgumentType<EffectType> effect(@Nullable String displayName, EffectRegistry registry) {
        return registered(displayName, "effect", registry::getType,
                () -> registry.values().stream().map(type -> type.getId().toString()).toList());
    }

    public static CommandArgumentType<ParticleType> particle(@Nullable String displayName, ParticleRegistry registry) {
        return registered(displayName, "particle", registry::getType,
                () -> registry.values().stream().map(ParticleType::identifier).toList());
    }

    /**
     * A value of a registry by its id; the ids are offered as completions.
     */
    private static <T> CommandArgumentType<T> registered(@Nullable String displayName, String kind,
                                                         Function<Identifier, @Nullable T> lookup, Supplier<List<String>> ids) {
        // Without a display name the error names the kind, as in "Unknown block: foo".
        String what = displayName == null ? kind : displayName;
        DynamicCommandExceptionType unknown = new DynamicCommandExceptionType(
                word -> new LiteralMessage("Unknown " + what + ": " + word));
        return new CommandArgumentType<>() {
            @Override
            public T parse(StringReader reader) throws CommandSyntaxException {
                int start = reader.getCursor();
                String word = string().parse(reader);
                T value = null;
                try {
                    // The word is lowercased before parsing, so "Minecraft:STONE" looks up the
                    // same type as "minecraft:stone".
                    value = lookup.apply(Identifier.parse(word.toLowerCase(Locale.ROOT)));
                } catch (IllegalArgumentException e) {
                    // Answered below.
                }
                // A null lookup and an id that fails to parse both end here with the same error,
                // which quotes the word as typed, not lowercased.
                if (value == null) {
                    reader.setCursor(start);
                    throw unknown.createWithContext(reader, word);
                }
                return value;
            }

            @Override
            public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
                String typed = builder.getRemainingLowerCase();
                // The id list is fetched on each request, so completions follow the registry as it
                // stands. The second prefix lets "sto" offer "minecraft:stone" without typing the
                // namespace.
                ids.get().stream()
                        .filter(id -> id.startsWith(typed) || id.startsWith("minecraft:" + typed))
                        .forEach(builder::suggest);
                return builder.buildFuture();
            }
        };
    }
}
