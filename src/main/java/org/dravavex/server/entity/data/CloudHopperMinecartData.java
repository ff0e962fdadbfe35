package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudHopperMinecartData extends CloudEntityData {

    /**
     * Null while enabled, as for a cart stored without the key.
     */
    @JsonProperty("Enabled")
    private Boolean enabled;
}
