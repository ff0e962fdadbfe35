package org.dravavex.server.registry;

import org.dravavex.api.registry.RecipeRegistry;

public final class CloudRecipeRegistry implements RecipeRegistry {

    private static final CloudRecipeRegistry INSTANCE = new CloudRecipeRegistry();

    private CloudRecipeRegistry() {
    }

    public static CloudRecipeRegistry get() {
        return INSTANCE;
    }
}
