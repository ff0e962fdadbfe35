/*
 * Stores an armor trim as a nested "Trim" compound holding a pattern id and a material id, and
 * reads that compound back into an ArmorTrim.
 */
package org.dravavex.server.item.data.serializer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.item.ArmorTrim;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.Identifier;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.nbt.NbtType;

public class ArmorTrimSerializer implements ItemDataComponentSerializer<ArmorTrim> {
    private static final String TAG = "Trim";

    @Override
    public void serialize(ItemStack item, NbtMapBuilder tag, ArmorTrim trim) {
        tag.putCompound(TAG, NbtMap.builder()
                .putString("Pattern", trim.patternId())
                .putString("Material", trim.materialId())
                .build());
    }

    @Override
    public @Nullable ArmorTrim deserialize(Identifier id, NbtMap tag) {
        // A missing "Trim" key, or one that is not a compound, reads as no trim.
        if (!tag.containsKey(TAG, NbtType.COMPOUND)) {
            return null;
        }
        NbtMap trim = tag.getCompound(TAG);
        String pattern = trim.getString("Pattern");
        String material = trim.getString("Material");
        // If either id is blank the whole trim is dropped, so a half-filled compound reads back as
        // null rather than as a partial trim.
        return !pattern.isBlank() && !material.isBlank() ? new ArmorTrim(pattern, material) : null;
    }
}
