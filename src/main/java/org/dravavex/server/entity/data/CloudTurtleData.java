package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.math.vector.Vector3i;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudTurtleData extends CloudAgeableMobData {

    /**
     * Kept as the HomePosX, HomePosY and HomePosZ keys by the turtle itself.
     */
    @JsonIgnore
    private Vector3i homePosition;
}
