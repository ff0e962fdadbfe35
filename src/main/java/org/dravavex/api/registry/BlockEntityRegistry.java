package org.dravavex.api.registry;

/**
 * The server's block entity types.
 */
public interface BlockEntityRegistry {
}
