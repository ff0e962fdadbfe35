package org.dravavex.server.registry;

/**
 * The level generators, by name.
 */
public final class GeneratorRegistry {

    private static final GeneratorRegistry INSTANCE = new GeneratorRegistry();

    private GeneratorRegistry() {
    }

    public static GeneratorRegistry get() {
        return INSTANCE;
    }
}
