/*
 * Holds a comparator's output signal, mapped under the name OutputSignal; it starts at 0.
 */
package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The signal a comparator puts out.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudComparatorData extends CloudBlockEntityData {

    @JsonProperty("OutputSignal")
    private int outputSignal;
}
