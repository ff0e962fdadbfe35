package org.dravavex.server.nbt.serializer;

import java.util.ArrayList;
import java.util.List;

import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.item.ItemStack;
import org.dravavex.nbt.NbtList;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.nbt.annotation.NbtSkipEmpty;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.BeanProperty;
import tools.jackson.databind.SerializationContext;
import tools.jackson.databind.ValueSerializer;
import tools.jackson.databind.ser.std.StdSerializer;

/**
 * Serializes an {@link ItemContainer} to a Bedrock item list (compound list with {@code Slot} + item fields), encoding
 * each item via {@link ItemStackNbtCodec}. Serializes every slot, emitting empty entries for unused slots.
 * <p>
 * A declared {@link NbtSkipEmpty @NbtSkipEmpty} drops those empty entries instead.
 */
public class ItemContainerSerializer extends StdSerializer<ItemContainer> {
    private final boolean skipEmpty;

    public ItemContainerSerializer() {
        this(false);
    }

    private ItemContainerSerializer(boolean skipEmpty) {
        super(ItemContainer.class);
        this.skipEmpty = skipEmpty;
    }

    @Override
    public ValueSerializer<?> createContextual(SerializationContext ctxt, BeanProperty property) {
        // Looked up per property, so only properties annotated with @NbtSkipEmpty drop empty
        // slots.
        boolean skipEmpty = property != null && property.getAnnotation(NbtSkipEmpty.class) != null;
        return new ItemContainerSerializer(skipEmpty);
    }

    @Override
    public void serialize(ItemContainer value, JsonGenerator gen, SerializationContext provider) {
        List<NbtMap> items = new ArrayList<>(value.size());
        // Every slot from 0 to size-1 is visited in order. With skipEmpty, list positions stop
        // matching slots: items in slots 0 and 2 with slot 1 empty become positions 0 and 1. Only
        // the Slot field keeps them apart, so @NbtPositional reading would shift them.
        for (int slot = 0; slot < value.size(); slot++) {
            ItemStack item = value.getItem(slot);
            if (skipEmpty && item.isEmpty()) {
                continue;
            }
            // The slot is passed in so each entry's Slot field names the slot it came from.
            items.add(ItemStackNbtCodec.serializeItem(item, slot));
        }
        // The list is typed as compound even when empty, so an empty result is still a compound
        // list.
        gen.writeEmbeddedObject(new NbtList<>(NbtType.COMPOUND, items));
    }
}
