/*
 * Landing in any fluid of the water family transmits no fall distance; other fluids pass on the
 * full distance travelled.
 */
package org.dravavex.server.entity;

import org.dravavex.api.block.LiquidState;
import org.dravavex.api.block.LiquidTypes;

public record LandingImpact(float travelledDistance, LiquidState fluid) {
    public float transmittedDistance() {
        return this.fluid.getType().isSameFamily(LiquidTypes.WATER) ? 0f : this.travelledDistance;
    }
}
