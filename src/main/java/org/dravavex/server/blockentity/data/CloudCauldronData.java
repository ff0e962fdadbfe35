/*
 * Holds a cauldron's contents, which start as PLAIN; JsonIgnore keeps this field out of the
 * record's own mapping.
 */
package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.dravavex.api.blockentity.CauldronContents;

/**
 * A cauldron's contents; the cauldron stores them itself.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudCauldronData extends CloudBlockEntityData {

    @JsonIgnore
    private CauldronContents contents = CauldronContents.PLAIN;
}
