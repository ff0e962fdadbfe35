package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.entity.misc.PaintingVariant;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudPaintingData extends CloudEntityData {

    /**
     * Kept as the Motive key by the painting itself.
     */
    @JsonIgnore
    private PaintingVariant variant;
}
