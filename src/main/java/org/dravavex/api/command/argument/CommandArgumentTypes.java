package org.dravavex.api.command.argument;

import com.mojang.brigadier.StringReader;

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
     * The rest of the line.
     */
    public static CommandArgumentType<String> message() {
        return reader -> {
            String rest = reader.getRemaining();
            reader.setCursor(reader.getString().length());
            return rest;
        };
    }
}
