package org.dravavex.api.registry;

/**
 * The server's damage types.
 */
public interface DamageTypeRegistry {
}
