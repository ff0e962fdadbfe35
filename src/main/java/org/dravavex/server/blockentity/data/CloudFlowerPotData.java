package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.server.nbt.annotation.NbtClientVisible;

/**
 * The plant in a flower pot, unset when it is empty.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudFlowerPotData extends CloudBlockEntityData {

    @JsonProperty("PlantBlock")
    @NbtClientVisible
    private @Nullable BlockState plant;
}
