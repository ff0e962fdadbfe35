package org.dravavex.server.registry;

/**
 * The level storage formats, by name.
 */
public final class StorageRegistry {

    private static final StorageRegistry INSTANCE = new StorageRegistry();

    private StorageRegistry() {
    }

    public static StorageRegistry get() {
        return INSTANCE;
    }
}
