/*
 * Adapts a writer and a reader into a component serializer for a value marked by one tag key;
 * ItemStackNbtCodec builds many of its entries this way.
 */
package org.dravavex.server.item.data.serializer;

import java.util.function.BiConsumer;
import java.util.function.Function;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;

/**
 * A component kept under one key of the item's tag; absent when the key is.
 */
public record SimpleDataSerializer<T>(String key, BiConsumer<NbtMapBuilder, T> writer,
                                      Function<NbtMap, @Nullable T> reader) implements ItemDataComponentSerializer<T> {

    @Override
    public void serialize(ItemStack item, NbtMapBuilder tag, T value) {
        // The item is not consulted; the writer alone decides which keys it puts.
        this.writer.accept(tag, value);
    }

    @Override
    public @Nullable T deserialize(Identifier id, NbtMap tag) {
        // The key's presence is all that is checked; the reader may still give null, as the
        // custom-name reader does.
        return tag.containsKey(this.key) ? this.reader.apply(tag) : null;
    }
}
