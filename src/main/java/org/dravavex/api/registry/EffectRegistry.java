package org.dravavex.api.registry;

/**
 * The server's status effect types.
 */
public interface EffectRegistry {
}
