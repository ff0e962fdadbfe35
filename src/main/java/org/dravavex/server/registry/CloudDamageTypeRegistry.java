/*
 * Holds one shared damage type registry, reached through get(); it declares nothing of its own
 * besides that instance and its private constructor.
 */
package org.dravavex.server.registry;

import org.dravavex.api.registry.DamageTypeRegistry;

public final class CloudDamageTypeRegistry implements DamageTypeRegistry {

    private static final CloudDamageTypeRegistry INSTANCE = new CloudDamageTypeRegistry();

    private CloudDamageTypeRegistry() {
    }

    public static CloudDamageTypeRegistry get() {
        return INSTANCE;
    }
}
