package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A note block's pitch and whether it was powered.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudMusicData extends CloudBlockEntityData {

    @JsonProperty("note")
    private byte note;
    @JsonProperty("powered")
    private boolean powered;
}
