package org.dravavex.server.entity.vehicle;

import java.util.Arrays;

import lombok.experimental.UtilityClass;

import org.dravavex.api.entity.vehicle.BoatType;

/**
 * The boat types with the variant numbers they are stored as.
 */
@UtilityClass
public class VanillaBoats {

    public record BoatDefinition(BoatType type, int variant) {
    }

    private final BoatDefinition[] DEFINITIONS = Arrays.stream(BoatType.values())
            .map(type -> new BoatDefinition(type, type.ordinal()))
            .toArray(BoatDefinition[]::new);

    public BoatDefinition definition(BoatType type) {
        return DEFINITIONS[type.ordinal()];
    }

    /**
     * The boat of the variant; an unknown variant is an oak boat.
     */
    public BoatDefinition fromVariant(int variant) {
        return variant >= 0 && variant < DEFINITIONS.length ? DEFINITIONS[variant] : DEFINITIONS[0];
    }
}
