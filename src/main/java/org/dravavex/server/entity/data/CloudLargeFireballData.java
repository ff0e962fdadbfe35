/*
 * Saved fields of a large fireball: explosion power and incendiary flag, boxed so missing keys
 * stay null.
 */
package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudLargeFireballData extends CloudProjectileData {

    @JsonProperty("ExplosionPower")
    private Float explosionYield;

    @JsonProperty("Incendiary")
    private Boolean incendiary;
}
