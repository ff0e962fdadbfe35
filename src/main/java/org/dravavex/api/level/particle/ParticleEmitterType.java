package org.dravavex.api.level.particle;

/**
 * A kind of particle emitter, by the name the game client knows it by.
 */
public record ParticleEmitterType(String identifier) {
}
