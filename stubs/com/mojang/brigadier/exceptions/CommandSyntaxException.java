// Stand-in for the command library, with only the members this server calls.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();
    private static final long serialVersionUID = 1L;
    private static final int CONTEXT_LENGTH = 10;

    private final transient Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(Message message) {
        this(message, null, -1);
    }

    /**
     * Brigadier's constructors also take the exception type that raised the error; these take only
     * the message and input.
     */
    public CommandSyntaxException(Message message, String input, int cursor) {
        // Stack traces are never filled in here, whereas Brigadier fills them in unless command
        // stack traces are turned off.
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String context = getContext();
        return context == null ? message.getString() : message.getString() + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() {
        return message;
    }

    public String getInput() {
        return input;
    }

    /** Up to ten characters of input on each side of the failing position, marked with "-->"; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) {
            return null;
        }
        int at = Math.min(cursor, input.length());
        int from = Math.max(0, at - CONTEXT_LENGTH);
        int to = Math.min(input.length(), at + CONTEXT_LENGTH);
        // Brigadier's context shows only the text before the cursor, followed by <--[HERE]; this
        // stub also shows up to ten characters after the cursor and marks the spot with -->.
        return (from > 0 ? "..." : "") + input.substring(from, at) + "-->" + input.substring(at, to)
                + (to < input.length() ? "..." : "");
    }

    public static final class BuiltInExceptions {
        /**
         * Several messages are worded differently from Brigadier's, which says, for example,
         * "Expected integer" and "Unknown command".
         */
        private final SimpleCommandExceptionType expectedInt = simple("Expected an integer");
        private final DynamicCommandExceptionType invalidInt = dynamic("Invalid integer '%s'");
        private final SimpleCommandExceptionType expectedFloat = simple("Expected a float");
        private final DynamicCommandExceptionType invalidFloat = dynamic("Invalid float '%s'");
        private final SimpleCommandExceptionType expectedStartOfQuote = simple("Expected a quote to start a string");
        private final SimpleCommandExceptionType expectedEndOfQuote = simple("Unclosed quoted string");
        private final DynamicCommandExceptionType invalidEscape = dynamic("Invalid escape sequence '\\%s' in quoted string");
        private final DynamicCommandExceptionType expectedSymbol = dynamic("Expected '%s'");
        private final SimpleCommandExceptionType unknownCommand = simple("Unknown or incomplete command");
        private final SimpleCommandExceptionType unknownArgument = simple("Incorrect argument for command");
        private final SimpleCommandExceptionType expectedSeparator = simple("Expected a space to end the argument, but found more text");

        private BuiltInExceptions() {
        }

        private static SimpleCommandExceptionType simple(String text) {
            return new SimpleCommandExceptionType(new LiteralMessage(text));
        }

        private static DynamicCommandExceptionType dynamic(String format) {
            return new DynamicCommandExceptionType(value -> new LiteralMessage(format.formatted(value)));
        }

        public SimpleCommandExceptionType readerExpectedInt() { return expectedInt; }
        public DynamicCommandExceptionType readerInvalidInt() { return invalidInt; }
        public SimpleCommandExceptionType readerExpectedFloat() { return expectedFloat; }
        public DynamicCommandExceptionType readerInvalidFloat() { return invalidFloat; }
        public SimpleCommandExceptionType readerExpectedStartOfQuote() { return expectedStartOfQuote; }
        public SimpleCommandExceptionType readerExpectedEndOfQuote() { return expectedEndOfQuote; }
        public DynamicCommandExceptionType readerInvalidEscape() { return invalidEscape; }
        public DynamicCommandExceptionType readerExpectedSymbol() { return expectedSymbol; }
        public SimpleCommandExceptionType dispatcherUnknownCommand() { return unknownCommand; }
        public SimpleCommandExceptionType dispatcherUnknownArgument() { return unknownArgument; }
        public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return expectedSeparator; }
    }
}
