package org.dravavex.api.registry;

/**
 * The server's biomes.
 */
public interface BiomeRegistry {
}
