/*
 * Writes an item stack as the compound the item codec makes. The compound is passed to the
 * generator whole, as an embedded object, rather than as separate properties.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.item.ItemStack;
import org.dravavex.server.item.ItemStackNbtCodec;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ser.std.StdSerializer;

/**
 * Serializes an {@link ItemStack} as its item compound, via {@link ItemStackNbtCodec}.
 */
public class ItemStackSerializer extends StdSerializer<ItemStack> {

    public ItemStackSerializer() {
        super(ItemStack.class);
    }

    @Override
    public void serialize(ItemStack value, JsonGenerator gen, SerializationContext provider) {
        gen.writeEmbeddedObject(ItemStackNbtCodec.serializeItem(value));
    }
}
