package org.dravavex.api.level.particle;

import org.dravavex.math.vector.Vector3f;

/**
 * Particles of a type shown at once: how many, and how far they spread about their position on each
 * axis.
 */
public record ParticleEmission(ParticleType type, int count, Vector3f spread) {

    public ParticleEmission(ParticleType type) {
        this(type, 1, Vector3f.ZERO);
    }
}
