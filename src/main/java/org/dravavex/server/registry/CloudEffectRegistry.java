package org.dravavex.server.registry;

import org.dravavex.api.registry.EffectRegistry;

public final class CloudEffectRegistry implements EffectRegistry {

    private static final CloudEffectRegistry INSTANCE = new CloudEffectRegistry();

    private CloudEffectRegistry() {
    }

    public static CloudEffectRegistry get() {
        return INSTANCE;
    }
}
