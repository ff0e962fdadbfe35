/*
 * Constants naming each particle type the server emits by its client identifier. ParticleType is a
 * record, so a new ParticleType built from the same string equals the constant.
 */
package org.dravavex.api.level.particle;

/**
 * The particles the server shows.
 */
public final class ParticleTypes {
    public static final ParticleType DRAGON_BREATH = new ParticleType("minecraft:dragon_breath_trail");
    public static final ParticleType NOTE = new ParticleType("minecraft:note_particle");
    public static final ParticleType SMOKE = new ParticleType("minecraft:basic_smoke_particle");
    public static final ParticleType STALACTITE_DRIP_LAVA = new ParticleType("minecraft:stalactite_lava_drip_particle");
    public static final ParticleType STALACTITE_DRIP_WATER = new ParticleType("minecraft:stalactite_drip_particle");
    /**
     * The swirl of an effect cloud.
     */
    public static final ParticleType MOB_SPELL = new ParticleType("minecraft:mobspell_emitter");

    /**
     * Private constructor: the class only holds constants and is not created from outside.
     */
    private ParticleTypes() {
    }
}
