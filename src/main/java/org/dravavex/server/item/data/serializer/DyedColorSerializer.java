/*
 * Converts an item's custom dye color between a 24-bit RGB integer and the stored "customColor"
 * int, which carries a full alpha byte on top.
 */
package org.dravavex.server.item.data.serializer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;
import org.dravavex.server.item.VanillaItemDyes;

public class DyedColorSerializer implements ItemDataComponentSerializer<Integer> {

    @Override
    public void serialize(ItemStack item, NbtMapBuilder tag, Integer value) {
        // Any value with alpha bits set, for example 0x80FF0000, is rejected so the OR below
        // cannot merge two alpha bytes.
        if ((value & 0xFF000000) != 0) {
            throw new IllegalArgumentException("Color must be a 24-bit RGB value");
        }
        // For example, 0x3366CC is stored as 0xFF3366CC.
        tag.putInt("customColor", 0xFF000000 | value);
    }

    @Override
    public @Nullable Integer deserialize(Identifier id, NbtMap tag) {
        // Ids outside the minecraft namespace always count as dyeable; vanilla ids must pass the
        // dyeable check.
        boolean dyeable = VanillaItemDyes.isDyeable(id) || !"minecraft".equals(id.getNamespace());
        return dyeable && tag.containsKey("customColor", NbtType.INT) ?
                tag.getInt("customColor") & 0xFFFFFF : null;
    }
}
