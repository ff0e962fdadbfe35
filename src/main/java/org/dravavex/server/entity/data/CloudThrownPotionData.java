/*
 * Saved data of a thrown potion, storing under the PotionId key which potion type it carries.
 */
package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.potion.PotionType;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudThrownPotionData extends CloudProjectileData {

    @JsonProperty("PotionId")
    private PotionType potionId;
}
