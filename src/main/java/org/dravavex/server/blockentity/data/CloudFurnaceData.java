package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.inventory.ItemContainer;

/**
 * A furnace's slots, stored as {@code Items}, and its timers in ticks, which the furnace stores
 * itself.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudFurnaceData extends CloudBlockEntityData {

    @JsonProperty("Items")
    private ItemContainer items;
    @JsonIgnore
    private int burnTime;
    @JsonIgnore
    private int burnDuration;
    @JsonIgnore
    private int cookTime;
}
