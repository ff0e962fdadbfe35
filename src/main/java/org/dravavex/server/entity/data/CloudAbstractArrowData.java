/*
 * Holds an arrow's saved state on top of the inherited projectile fields, mapping each field to a
 * JSON key and, where annotated, to an NBT tag type or codec; equality also covers superclass
 * fields.
 */
package org.dravavex.server.entity.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.entity.projectile.ArrowPickupStatus;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.nbt.NbtTagType;
import org.dravavex.server.nbt.annotation.NbtCodec;
import org.dravavex.server.nbt.annotation.NbtTag;
import org.dravavex.server.nbt.codec.ArrowPickupStatusCodec;

@Data
@EqualsAndHashCode(callSuper = true)
public class CloudAbstractArrowData extends CloudProjectileData {

    @JsonProperty("inGround")
    private boolean inGround;

    /**
     * Kept as an int in memory, but annotated for a byte NBT tag.
     */
    @JsonProperty("PierceLevel")
    @NbtTag(NbtTagType.BYTE)
    private int pierceLevel;

    /**
     * Ignored by Jackson, so it is never written to JSON and stays null after reading.
     */
    @JsonIgnore
    private Vector3i embeddedPosition;

    @JsonProperty(value = "pickup")
    @NbtCodec(ArrowPickupStatusCodec.class)
    private ArrowPickupStatus pickup = ArrowPickupStatus.ALLOWED;
}
