package org.dravavex.server.command;

/**
 * Thrown when a command's arguments don't fit its usage; carries no message,
 * cause or stack trace.
 */
public final class CommandUsageException extends RuntimeException {

    public CommandUsageException() {
        // The message and cause are null and the stack trace is disabled, so each throw costs
        // little.
        super(null, null, false, false);
    }
}
