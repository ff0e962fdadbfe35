package org.dravavex.server.level;

/**
 * Result of a block interaction.
 */
public enum BlockInteractionResult {
    PASS,
    CONSUMED,
    DENIED
}
