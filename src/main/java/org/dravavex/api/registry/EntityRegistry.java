package org.dravavex.api.registry;

/**
 * The server's entity types.
 */
public interface EntityRegistry {
}
