/*
 * Contract for writing one item data component of type T into an item's NBT tag, and for reading
 * it back using the item's id.
 */
package org.dravavex.server.item.data.serializer;

import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;

public interface ItemDataComponentSerializer<T> {

    void serialize(ItemStack item, NbtMapBuilder tag, T value);

    T deserialize(Identifier id, NbtMap tag);

}
