package org.dravavex.api.registry;

/**
 * The server's item types.
 */
public interface ItemRegistry {
}
