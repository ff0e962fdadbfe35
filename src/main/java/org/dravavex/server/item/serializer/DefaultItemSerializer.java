package org.dravavex.server.item.serializer;

import java.util.Map;

import org.dravavex.api.item.ItemDataComponentType;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.item.data.serializer.ItemDataComponentSerializer;

/**
 * Writes an item's id and its data components, each through the serializer of its component, and
 * reads them back. {@link ItemStackNbtCodec} keeps the name beside the count and moves the rest
 * into the item's tag.
 */
public class DefaultItemSerializer {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void serialize(ItemStack item, NbtMapBuilder itemTag) {
        itemTag.putString("Name", item.getType().getId().toString());
        for (Map.Entry<ItemDataComponentType<?>, Object> entry : item.getDataComponents().entrySet()) {
            ItemDataComponentSerializer serializer = ItemStackNbtCodec.DATA_SERIALIZERS.get(entry.getKey());
            if (serializer != null) {
                serializer.serialize(item, itemTag, entry.getValue());
            }
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void deserialize(Identifier id, short meta, ItemStackBuilder builder, NbtMap tag) {
        ItemStackNbtCodec.DATA_SERIALIZERS.forEach((type, serializer) -> {
            Object value = serializer.deserialize(id, tag);
            if (value != null) {
                builder.setData((ItemDataComponentType) type, value);
            }
        });
    }

    /**
     * The meta value the item is sent and stored with.
     */
    public int getAuxValue(ItemStack item) {
        return 0;
    }

    /**
     * Whether the aux value and tag depend on the stack alone, so they can be reused.
     */
    public boolean isCacheable() {
        return true;
    }
}
