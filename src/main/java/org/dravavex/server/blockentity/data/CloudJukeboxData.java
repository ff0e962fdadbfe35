/*
 * Stores a jukebox block entity's record item, written under the JSON key RecordItem; the field
 * may be null.
 */
package org.dravavex.server.blockentity.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;

/**
 * The record in a jukebox.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class CloudJukeboxData extends CloudBlockEntityData {

    @JsonProperty("RecordItem")
    private @Nullable ItemStack recordItem;
}
