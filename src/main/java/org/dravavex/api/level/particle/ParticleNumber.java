/*
 * Number variable; value() returns the float boxed as a Float.
 */
package org.dravavex.api.level.particle;

public record ParticleNumber(float number) implements ParticleVariable {

    @Override
    public Object value() {
        return this.number;
    }
}
