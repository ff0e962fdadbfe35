package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.inventory.ItemContainer;

/**
 * The slots of a storage block, stored as {@code Items}.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudContainerData extends CloudBlockEntityData {

    @JsonProperty("Items")
    private ItemContainer items;
}
