package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A hopper's slots and the ticks until it moves an item again.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudHopperData extends CloudContainerData {

    @JsonProperty("TransferCooldown")
    private int transferCooldown;
}
