/*
 * Gives the standard generator one GenerationBiomeStore through a global Cached built from its
 * no-argument constructor, so callers reuse the cached store rather than constructing one per
 * call.
 */
package org.dravavex.server.level.generator.standard.store;

import lombok.experimental.UtilityClass;

import net.daporkchop.lib.common.reference.cache.Cached;

/**
 * Shared caches used by the standard level generator.
 */
@UtilityClass
public final class StandardGeneratorStores {

    private static final Cached<GenerationBiomeStore> GENERATION_BIOME_STORE_CACHE = Cached.global(GenerationBiomeStore::new);

    public static GenerationBiomeStore generationBiome() {
        return GENERATION_BIOME_STORE_CACHE.get();
    }
}
