package org.dravavex.api.level.particle;

import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;

/**
 * An emitter of particles, bound to an entity if given, with the variables its particles read.
 */
public record ParticleEmitter(ParticleEmitterType type, @Nullable Entity entity, Map<String, ? extends ParticleVariable> variables) {
}
