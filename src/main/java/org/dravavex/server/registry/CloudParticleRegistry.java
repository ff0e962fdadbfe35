package org.dravavex.server.registry;

import org.dravavex.api.registry.ParticleRegistry;

public final class CloudParticleRegistry implements ParticleRegistry {

    private static final CloudParticleRegistry INSTANCE = new CloudParticleRegistry();

    private CloudParticleRegistry() {
    }

    public static CloudParticleRegistry get() {
        return INSTANCE;
    }
}
