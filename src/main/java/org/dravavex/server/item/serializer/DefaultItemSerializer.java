package org.dravavex.server.item.serializer;

import java.util.Map;

import org.dravavex.api.item.ItemDataComponentType;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemStackBuilder;
import org.dravavex.api.potion.PotionType;
import org.dravavex.api.util.Identifier;
import org.dravavex.api.util.data.DyeColor;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.item.data.serializer.ItemDataComponentSerializer;
import org.dravavex.server.network.NetworkUtils;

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
        if (meta == 0) {
            return;
        }
        switch (id.getName()) {
            case "potion", "splash_potion", "lingering_potion", "arrow" -> {
                PotionType potion = NetworkUtils.potionFromNetwork(meta);
                if (potion != null) {
                    builder.setData(ItemDataComponents.POTION_TYPE, potion);
                }
            }
            case "ominous_bottle" -> builder.setData(ItemDataComponents.OMINOUS_BOTTLE_AMPLIFIER, (int) meta);
            case "empty_map" -> builder.setData(ItemDataComponents.MAP_TRACKING_POSITION, meta == 2);
            case "banner" -> builder.setData(ItemDataComponents.COLOR, DyeColor.getByDyeData(meta));
            default -> {
            }
        }
    }

    /**
     * The meta value the item is sent and stored with: its potion, its ominous bottle's amplifier, 2
     * for a map that marks its holders, its colour's dye data, else 0.
     */
    public int getAuxValue(ItemStack item) {
        PotionType potion = item.get(ItemDataComponents.POTION_TYPE);
        if (potion != null) {
            return NetworkUtils.potionToNetwork(potion);
        }
        Integer amplifier = item.get(ItemDataComponents.OMINOUS_BOTTLE_AMPLIFIER);
        if (amplifier != null) {
            return amplifier;
        }
        if (Boolean.TRUE.equals(item.get(ItemDataComponents.MAP_TRACKING_POSITION))) {
            return 2;
        }
        DyeColor color = item.get(ItemDataComponents.COLOR);
        return color == null ? 0 : color.getDyeData();
    }

    /**
     * Whether the aux value and tag depend on the stack alone, so they can be reused.
     */
    public boolean isCacheable() {
        return true;
    }
}
