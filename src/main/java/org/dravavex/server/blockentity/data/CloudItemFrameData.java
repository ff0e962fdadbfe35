package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.nbt.annotation.NbtClientVisible;

/**
 * The item in a frame, its turn in degrees, the chance it drops and whether the frame is fixed.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudItemFrameData extends CloudBlockEntityData {

    @JsonProperty("Item")
    @NbtClientVisible
    private @Nullable ItemStack item;
    @JsonProperty("ItemRotation")
    @NbtClientVisible
    private float itemRotation;
    @JsonProperty("ItemDropChance")
    @NbtClientVisible
    private float itemDropChance = 1;
    @JsonProperty("Fixed")
    private boolean fixed;
}
