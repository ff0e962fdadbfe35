package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;

/**
 * A campfire's four slots: the item of each and the ticks it has left to cook. The cook duration
 * and pause flag of each slot the campfire stores itself.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudCampfireData extends CloudBlockEntityData {

    @JsonProperty("Item1")
    private @Nullable ItemStack item1;
    @JsonProperty("Item2")
    private @Nullable ItemStack item2;
    @JsonProperty("Item3")
    private @Nullable ItemStack item3;
    @JsonProperty("Item4")
    private @Nullable ItemStack item4;
    @JsonProperty("ItemTime1")
    private @Nullable Integer itemTime1;
    @JsonProperty("ItemTime2")
    private @Nullable Integer itemTime2;
    @JsonProperty("ItemTime3")
    private @Nullable Integer itemTime3;
    @JsonProperty("ItemTime4")
    private @Nullable Integer itemTime4;
    @JsonIgnore
    private final int[] duration = new int[4];
    @JsonIgnore
    private final boolean[] cookingPaused = new boolean[4];
}
