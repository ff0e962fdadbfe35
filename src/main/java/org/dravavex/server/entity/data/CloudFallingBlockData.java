/*
 * Holds a falling block's saved state (the block it carries, its timer, drop and damage settings
 * and optional sounds), keeping the field defaults when JSON keys are absent.
 */
package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.server.nbt.annotation.NbtShortBlockState;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudFallingBlockData extends CloudEntityData {

    /**
     * Jackson writes this key and reads it on input; the NBT form uses the short
     * block state annotation. Defaults to SAND.
     */
    @JsonProperty("BlockState")
    @NbtShortBlockState
    private BlockState blockState = BlockStates.SAND;

    @JsonProperty("Time")
    private int time;

    /**
     * Defaults to true, so a missing DropItem key leaves it true.
     */
    @JsonProperty("DropItem")
    private boolean dropItem = true;

    @JsonProperty("CancelDrop")
    private boolean cancelDrop;

    @JsonProperty("HurtEntities")
    private boolean hurtEntities;

    @JsonProperty("DamagePerBlock")
    private float damagePerBlock;

    /**
     * Starts at 40 when MaximumDamage is absent; it is an int, while DamagePerBlock is a float.
     */
    @JsonProperty("MaximumDamage")
    private int maximumDamage = 40;

    @JsonProperty("AutoExpire")
    private boolean autoExpire = true;

    /**
     * Both sound names stay null unless their keys are present.
     */
    @JsonProperty("LandingSound")
    private String landingSound;

    @JsonProperty("BreakSound")
    private String breakSound;
}
