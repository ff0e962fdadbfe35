package org.dravavex.server.registry;

import org.dravavex.api.registry.EntityRegistry;

public final class CloudEntityRegistry implements EntityRegistry {

    private static final CloudEntityRegistry INSTANCE = new CloudEntityRegistry();

    private CloudEntityRegistry() {
    }

    public static CloudEntityRegistry get() {
        return INSTANCE;
    }
}
