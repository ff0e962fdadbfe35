package org.dravavex.server.registry;

import org.dravavex.api.registry.BlockEntityRegistry;

public final class CloudBlockEntityRegistry implements BlockEntityRegistry {

    private static final CloudBlockEntityRegistry INSTANCE = new CloudBlockEntityRegistry();

    private CloudBlockEntityRegistry() {
    }

    public static CloudBlockEntityRegistry get() {
        return INSTANCE;
    }
}
