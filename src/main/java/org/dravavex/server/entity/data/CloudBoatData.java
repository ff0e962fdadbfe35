/*
 * Adds a boat's wood type to the inherited entity state, keeping OAK when the WoodType key is
 * absent.
 */
package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.entity.vehicle.BoatType;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudBoatData extends CloudEntityData {

    @JsonProperty("WoodType")
    private BoatType woodType = BoatType.OAK;
}
