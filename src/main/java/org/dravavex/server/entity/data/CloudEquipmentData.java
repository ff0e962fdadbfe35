/*
 * Adds offhand and armor item containers to the inherited living-entity state; each is annotated
 * as an NBT list of compounds, and equality covers inherited fields.
 */
package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.nbt.NbtTagType;
import org.dravavex.server.nbt.annotation.NbtContainerSize;
import org.dravavex.server.nbt.annotation.NbtPositional;
import org.dravavex.server.nbt.annotation.NbtTag;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudEquipmentData extends CloudLivingData {

    /**
     * The NbtContainerSize values match the capacities passed to CloudContainer, 1 here and 4 for
     * armor, so change both together.
     */
    @JsonProperty("Offhand")
    @NbtTag(value = NbtTagType.LIST, element = NbtTagType.COMPOUND)
    @NbtContainerSize(1)
    @NbtPositional
    private ItemContainer offhand = new CloudContainer(1);

    @JsonProperty("Armor")
    @NbtTag(value = NbtTagType.LIST, element = NbtTagType.COMPOUND)
    @NbtContainerSize(4)
    @NbtPositional
    private ItemContainer armor = new CloudContainer(4);
}
