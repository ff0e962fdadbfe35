package org.dravavex.api.level.particle;

/**
 * A value an emitter's particles read by name: a number or a structure of named values.
 */
public sealed interface ParticleVariable permits ParticleNumber, ParticleStruct {

    /**
     * The value as the client is sent it: a number, or a map of the members' values.
     */
    Object value();
}
