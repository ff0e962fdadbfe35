/*
 * Reads the current value as an NBT tag through NbtTags and hands it to the item codec. This is
 * the counterpart of ItemStackSerializer, which writes the codec's compound as an embedded object.
 */
package org.dravavex.server.nbt.serializer;

import org.dravavex.api.item.ItemStack;
import org.dravavex.server.item.ItemStackNbtCodec;

import tools.jackson.core.JsonParser;
import tools.jackson.databind.DeserializationContext;
import tools.jackson.databind.deser.std.StdDeserializer;

/**
 * Deserializes an {@link ItemStack} from its item compound, via {@link ItemStackNbtCodec}.
 */
public class ItemStackDeserializer extends StdDeserializer<ItemStack> {

    public ItemStackDeserializer() {
        super(ItemStack.class);
    }

    @Override
    public ItemStack deserialize(JsonParser p, DeserializationContext ctxt) {
        return ItemStackNbtCodec.deserializeItem(NbtTags.readTag(p, ctxt));
    }
}
