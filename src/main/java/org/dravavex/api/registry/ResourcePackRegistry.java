package org.dravavex.api.registry;

/**
 * The server's resource packs.
 */
public interface ResourcePackRegistry {
}
