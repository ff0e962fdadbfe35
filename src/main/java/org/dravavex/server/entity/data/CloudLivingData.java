/*
 * Saved data of a living entity, holding its active effects. The mutable list starts empty, and
 * CloudLivingEntity adds, replaces and counts effects down in place.
 */
package org.dravavex.server.entity.data;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.nbt.NbtTagType;
import org.dravavex.server.nbt.annotation.NbtTag;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudLivingData extends CloudEntityData {

    /**
     * The effects the entity has, each with the ticks it has left.
     */
    @JsonProperty("ActiveEffects")
    @NbtTag(value = NbtTagType.LIST, element = NbtTagType.COMPOUND)
    private List<PotionEffect> activeEffects = new ArrayList<>();
}
