package org.dravavex.server.registry;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.dravavex.api.level.LevelHeightAccessor;
import org.dravavex.server.level.generator.FlatGenerator;
import org.dravavex.server.level.generator.Generator;

/**
 * The level generators, by the name a level's configuration gives.
 */
public final class GeneratorRegistry {

    private static final GeneratorRegistry INSTANCE = new GeneratorRegistry();

    private final Map<String, Function<LevelHeightAccessor, Generator>> generators = new ConcurrentHashMap<>(
            Map.of("flat", FlatGenerator::new));

    private GeneratorRegistry() {
    }

    public static GeneratorRegistry get() {
        return INSTANCE;
    }

    /**
     * The named generator for a level of the given height.
     */
    public Optional<Generator> create(String name, LevelHeightAccessor height) {
        return Optional.ofNullable(this.generators.get(name)).map(factory -> factory.apply(height));
    }
}
