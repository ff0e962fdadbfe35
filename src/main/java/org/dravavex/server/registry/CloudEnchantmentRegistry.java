package org.dravavex.server.registry;

import org.dravavex.api.registry.EnchantmentRegistry;

public final class CloudEnchantmentRegistry implements EnchantmentRegistry {

    private static final CloudEnchantmentRegistry INSTANCE = new CloudEnchantmentRegistry();

    private CloudEnchantmentRegistry() {
    }

    public static CloudEnchantmentRegistry get() {
        return INSTANCE;
    }
}
