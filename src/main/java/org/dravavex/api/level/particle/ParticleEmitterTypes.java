package org.dravavex.api.level.particle;

/**
 * The particle emitters the server shows.
 */
public final class ParticleEmitterTypes {
    public static final ParticleEmitterType CAULDRON_SPELL_EMITTER = new ParticleEmitterType("minecraft:cauldron_spell_emitter");

    private ParticleEmitterTypes() {
    }
}
