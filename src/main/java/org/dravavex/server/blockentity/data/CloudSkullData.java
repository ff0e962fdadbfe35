package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Skull block entity data: {@code SkullType}, {@code Rotation},
 * {@code MouthTickCount} and {@code MouthMoving}.
 */
@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class CloudSkullData extends CloudBlockEntityData {

    /**
     * The JsonProperty values set the serialized keys, so renaming a field is harmless but
     * changing an annotation value changes the stored format.
     */
    @JsonProperty("SkullType")
    private byte skullType;
    @JsonProperty("Rotation")
    private float rotation;
    @JsonProperty("MouthTickCount")
    private int mouthTickCount;
    @JsonProperty("MouthMoving")
    private boolean mouthMoving;
}
