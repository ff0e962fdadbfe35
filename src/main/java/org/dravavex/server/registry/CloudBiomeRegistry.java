/*
 * Holds the one biome registry of the process, made when the class loads and handed out by get.
 */
package org.dravavex.server.registry;

import org.dravavex.api.registry.BiomeRegistry;

public final class CloudBiomeRegistry implements BiomeRegistry {

    private static final CloudBiomeRegistry INSTANCE = new CloudBiomeRegistry();

    private CloudBiomeRegistry() {
    }

    public static CloudBiomeRegistry get() {
        return INSTANCE;
    }
}
