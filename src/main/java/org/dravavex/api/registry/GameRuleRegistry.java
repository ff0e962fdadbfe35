package org.dravavex.api.registry;

/**
 * The server's game rules.
 */
public interface GameRuleRegistry {
}
