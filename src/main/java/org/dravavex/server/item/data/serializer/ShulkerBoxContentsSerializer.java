/*
 * Converts shulker box contents between a slot-to-item map and an "Items" list of item compounds.
 * serialize writes only for shulker item types. deserialize reads only for box ids and yields null
 * when no items survive. Both delegate to the public write and read helpers, which drop items that
 * ShulkerBoxItems does not accept.
 */
package org.dravavex.server.item.data.serializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.data.ShulkerBoxContents;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.item.ShulkerBoxItems;
import org.jspecify.annotations.Nullable;

/**
 * Shulker box contents, enforcing the shulker invariants: no shulker item inside a shulker,
 * and each slot appears once.
 */
public class ShulkerBoxContentsSerializer implements ItemDataComponentSerializer<ShulkerBoxContents> {
    @Override
    public void serialize(ItemStack item, NbtMapBuilder tag, ShulkerBoxContents value) {
        if (ShulkerBoxItems.TYPES.contains(item.getType())) {
            write(tag, value);
        }
    }

    @Override
    public @Nullable ShulkerBoxContents deserialize(Identifier id, NbtMap tag) {
        if (!ShulkerBoxItems.isBox(id)) return null;
        ShulkerBoxContents contents = read(tag);
        // Empty contents become null, so the component is absent rather than present and empty.
        return contents.items().isEmpty() ? null : contents;
    }

    public static void write(NbtMapBuilder tag, ShulkerBoxContents contents) {
        List<NbtMap> items = new ArrayList<>();
        // Entries are sorted by slot, so equal contents always produce the same list order.
        contents.items().entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
            ItemStack item = entry.getValue();
            if (ShulkerBoxItems.accepts(item)) {
                items.add(ItemStackNbtCodec.serializeItem(item, entry.getKey()).toBuilder()
                        .putBoolean("WasPickedUp", false).build());
            }
        });
        // When every item is filtered out, no "Items" key is written, and read turns that into an
        // empty map.
        if (!items.isEmpty()) tag.putList("Items", NbtType.COMPOUND, items);
    }

    public static ShulkerBoxContents read(NbtMap tag) {
        Map<Integer, ItemStack> items = new HashMap<>();
        for (NbtMap entry : tag.getList("Items", NbtType.COMPOUND, List.of())) {
            // The -1 default sends entries without a Slot byte into the rejection below. The byte
            // is signed, so stored values above 127 also arrive negative.
            int slot = entry.getByte("Slot", (byte) -1);
            // Slots 0 to 26 are allowed. A repeated slot keeps the first entry, so with two
            // entries for slot 3 the later one is skipped. Nested boxes are rejected by name
            // before any decoding.
            if (slot < 0 || slot >= 27 || items.containsKey(slot)
                    || ShulkerBoxItems.isBox(Identifier.parse(entry.getString("Name", "minecraft:air")))) {
                continue;
            }
            ItemStack item = ItemStackNbtCodec.deserializeItem(entry);
            // Empty stacks and items that are not accepted are dropped after decoding.
            if (!item.isEmpty() && ShulkerBoxItems.accepts(item)) items.put(slot, item);
        }
        return new ShulkerBoxContents(items);
    }
}
