/*
 * Holds an area effect cloud's saved state (its effects, potion, duration and radius settings)
 * with a JSON key and, for some fields, an NBT tag annotation; equality includes inherited fields.
 */
package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.potion.PotionType;
import org.dravavex.server.nbt.NbtTagType;
import org.dravavex.server.nbt.annotation.NbtTag;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudAreaEffectCloudData extends CloudEntityData {

    /**
     * Starts as an empty list rather than null and is annotated as an NBT list of compounds.
     */
    @JsonProperty("mobEffects")
    @NbtTag(value = NbtTagType.LIST, element = NbtTagType.COMPOUND)
    private List<PotionEffect> mobEffects = new ArrayList<>();

    /**
     * Annotated to store the potion type as a short NBT tag.
     */
    @JsonProperty("PotionId")
    @NbtTag(NbtTagType.SHORT)
    private PotionType potionId;

    @JsonProperty("Duration")
    private int duration;

    @JsonProperty("DurationOnUse")
    private int durationOnUse;

    @JsonProperty("ReapplicationDelay")
    private int reapplicationDelay;

    @JsonProperty("RadiusOnUse")
    private float radiusOnUse;

    @JsonProperty("RadiusPerTick")
    private float radiusPerTick;

    /**
     * Boxed and ignored by Jackson, so it stays null unless set in code.
     */
    @JsonIgnore
    private Float potionDurationScale;
}
