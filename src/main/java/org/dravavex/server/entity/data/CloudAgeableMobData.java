package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudAgeableMobData extends CloudMobData {

    /**
     * Negative for a baby; boxed so an age that is not stored is null.
     */
    @JsonProperty("Age")
    private Integer age = 0;
}
