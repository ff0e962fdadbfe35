/*
 * Declares three constants, REPLACE, DESTROY and KEEP, with no fields or behavior of their own.
 */
package org.dravavex.server.command.defaults;

public enum SetBlockMode {
    REPLACE,
    DESTROY,
    KEEP
}
