package org.dravavex.api.level.particle;

/**
 * A kind of particle, by the name the game client knows it by.
 */
public record ParticleType(String identifier) {
}
