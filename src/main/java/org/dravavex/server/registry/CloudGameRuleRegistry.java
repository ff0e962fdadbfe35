package org.dravavex.server.registry;

import org.dravavex.api.registry.GameRuleRegistry;

public final class CloudGameRuleRegistry implements GameRuleRegistry {

    private static final CloudGameRuleRegistry INSTANCE = new CloudGameRuleRegistry();

    private CloudGameRuleRegistry() {
    }

    public static CloudGameRuleRegistry get() {
        return INSTANCE;
    }
}
