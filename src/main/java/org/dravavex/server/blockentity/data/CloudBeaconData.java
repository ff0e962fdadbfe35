package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.potion.EffectType;

/**
 * The effects chosen for a beacon; the beacon stores them itself as {@code Primary} and
 * {@code Secondary}.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudBeaconData extends CloudBlockEntityData {

    @JsonIgnore
    private @Nullable EffectType primary;
    @JsonIgnore
    private @Nullable EffectType secondary;
}
