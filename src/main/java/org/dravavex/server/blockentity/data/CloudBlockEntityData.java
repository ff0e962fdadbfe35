/*
 * Base record for block entity data. Jackson detects its fields at any visibility but no getters
 * or setters, so Lombok's accessors add no properties, and each field is mapped by its
 * JsonProperty name.
 */
package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.server.nbt.annotation.NbtClientVisible;

/**
 * What every block entity stores: whether pistons may move it and its custom name.
 */
@Data
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class CloudBlockEntityData {

    /**
     * A new entity counts as movable until stored data says otherwise.
     */
    @JsonProperty("isMovable")
    @NbtClientVisible
    private boolean movable = true;

    @JsonProperty("CustomName")
    private @Nullable String customName;
}
