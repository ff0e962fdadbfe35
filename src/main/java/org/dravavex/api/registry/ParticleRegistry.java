package org.dravavex.api.registry;

/**
 * The server's particle types.
 */
public interface ParticleRegistry {
}
