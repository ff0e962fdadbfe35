package org.dravavex.server.registry;

import org.dravavex.api.registry.ItemRegistry;

public final class CloudItemRegistry implements ItemRegistry {

    private static final CloudItemRegistry INSTANCE = new CloudItemRegistry();

    private CloudItemRegistry() {
    }

    public static CloudItemRegistry get() {
        return INSTANCE;
    }
}
