/*
 * Parses text such as id{name=value,...} into palette states. Each call builds a parser whose
 * single reader is shared by every helper, so the cursor moves forward through one pass. read
 * parses the identifier, starts from the block's default properties and overlays any braced list,
 * rejecting trailing input. parse then asks the palette for the one exact state. parseMatching
 * instead filters all of the block's states by the properties still set, and a * value removes a
 * property so it no longer constrains the match. Every failure is an IllegalArgumentException
 * naming the cursor position.
 */
package org.dravavex.server.block;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;

/**
 * Parses block states written as {@code id{name=value,...}}.
 *
 * @apiNote Property name matching is exact. Unspecified properties keep the block's default values.
 */
public class BlockStateParser {
    /**
     * Holds the input and cursor for one parse; the helpers depend on it advancing in order, so a
     * parser is used for a single input only.
     */
    private final StringReader reader;

    private BlockStateParser(String input) {
        this.reader = new StringReader(Objects.requireNonNull(input, "input"));
    }

    public static BlockState parse(String input) {
        BlockStateParser parser = new BlockStateParser(input);
        ParsedState parsed = parser.read(false);
        BlockState state = BlockPalette.INSTANCE.getState(parsed.id(), parsed.properties());
        if (state == null) {
            throw parser.error("No registered state matches the properties");
        }
        return state;
    }

    /** Parses with support for {@code *} as a property wildcard, returning every matching state. */
    public static Stream<BlockState> parseMatching(String input) {
        BlockStateParser parser = new BlockStateParser(input);
        ParsedState parsed = parser.read(true);
        // Each of the block's states is kept when every remaining property equals the state's own
        // value. Because defaults are pre-filled, unmentioned properties still constrain the
        // match. Only properties given as * are left open: with properties a and b and input
        // {b=*}, the result is every state whose a equals a's default.
        List<BlockState> matches = BlockPalette.INSTANCE.getStates(parsed.id()).entrySet().stream()
                .filter(entry -> parsed.properties().entrySet().stream().allMatch(property ->
                        Objects.equals(entry.getKey().get(property.getKey()), property.getValue())))
                .map(Map.Entry::getValue)
                .toList();
        if (matches.isEmpty()) {
            throw parser.error("No registered state matches the properties");
        }
        return matches.stream();
    }

    private ParsedState read(boolean allowWildcards) {
        reader.skipWhitespace();
        Identifier id = Identifier.parse(readToken());
        // The identifier is checked before any properties are read, so an unknown block is
        // reported even when the property list is malformed.
        if (BlockPalette.INSTANCE.getState(id) == null) {
            throw error("Unknown block " + id);
        }

        // Starts as a mutable copy of the defaults, so the key set also serves as the list of
        // valid property names.
        Map<String, Object> properties = new HashMap<>(BlockPalette.INSTANCE.getDefaultProperties(id));
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == '{') {
            readProperties(id, properties, allowWildcards);
        }
        reader.skipWhitespace();
        if (reader.canRead()) {
            throw error("Unexpected trailing input");
        }
        return new ParsedState(id, Map.copyOf(properties));
    }

    private void readProperties(Identifier id, Map<String, Object> properties, boolean allowWildcards) {
        // Consumes the '{' that read has just peeked.
        reader.skip();
        reader.skipWhitespace();
        // Empty braces are allowed and leave every default in place.
        if (reader.canRead() && reader.peek() == '}') {
            reader.skip();
            return;
        }

        Map<NbtMap, BlockState> states = BlockPalette.INSTANCE.getStates(id);
        Set<String> specified = new HashSet<>();
        while (true) {
            String name = readToken();
            // A repeated name is an error even when it carries the same value.
            if (!specified.add(name)) {
                throw error("Duplicate property " + name);
            }
            // Relies on the defaults pre-fill: a name absent from the map is not a property of
            // this block. This check runs after the duplicate check, so a name removed by an
            // earlier * is still reported as a duplicate.
            if (!properties.containsKey(name)) {
                throw error("Unknown property " + name + " for " + id);
            }
            expect('=');
            String value = readToken();
            if (allowWildcards && value.equals("*")) {
                // Removing the key leaves the property unconstrained; parse passes false, so it
                // treats * like any other value.
                properties.remove(name);
            } else {
                properties.put(name, resolveValue(states, name, value));
            }

            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == '}') {
                reader.skip();
                return;
            }
            // After each value only '}' or ',' may follow; a trailing comma then fails in
            // readToken, because '}' cannot start a token.
            expect(',');
        }
    }

    /**
     * Takes the first state whose stored value prints the same as the input and returns that
     * stored object, so the map keeps the palette's value type. For a stored Byte 1, both "1" (by
     * its string form) and "true" match.
     */
    private Object resolveValue(Map<NbtMap, BlockState> states, String name, String input) {
        // Returns the stored value with its own type; byte properties also accept true and false.
        for (NbtMap properties : states.keySet()) {
            Object value = properties.get(name);
            if (value == null) {
                continue;
            }
            if (String.valueOf(value).equals(input)) {
                return value;
            }
            if (value instanceof Byte number && ((number == 0 && input.equals("false")) || (number == 1 && input.equals("true")))) {
                return value;
            }
        }
        throw error("Invalid value " + input + " for property " + name);
    }

    private String readToken() {
        reader.skipWhitespace();
        // Quoted tokens use the reader's quoted-string rules; their syntax errors are rethrown as
        // IllegalArgumentException so callers see a single exception type.
        if (reader.canRead() && StringReader.isQuotedStringStart(reader.peek())) {
            try {
                String value = reader.readString();
                if (value.isEmpty()) {
                    throw error("Expected a name or value");
                }
                return value;
            } catch (CommandSyntaxException exception) {
                throw new IllegalArgumentException(exception.getMessage(), exception);
            }
        }
        int start = reader.getCursor();
        while (reader.canRead()) {
            char character = reader.peek();
            // The allowed set is widened with ':', '/' and '*' so a namespaced identifier, a path
            // and the wildcard each read as one token.
            if (StringReader.isAllowedInUnquotedString(character) || character == ':' || character == '/' || character == '*') {
                reader.skip();
            } else {
                break;
            }
        }
        if (reader.getCursor() == start) {
            throw error("Expected a name or value");
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    private void expect(char character) {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != character) {
            throw error("Expected '" + character + "'");
        }
        reader.skip();
    }

    /**
     * The message carries the cursor and the whole input so the failing spot can be found.
     */
    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + reader.getCursor()
                + " in block state \"" + reader.getString() + "\"");
    }

    private record ParsedState(Identifier id, Map<String, Object> properties) {
    }
}
