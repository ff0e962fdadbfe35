/*
 * Gives an enchanting table block entity that is sent to clients, and writes its custom name, when
 * one is set, into the client tag under CustomName.
 */
package org.dravavex.server.blockentity;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMapBuilder;

/**
 * An enchanting table, which may carry a custom name.
 */
public class EnchantingTableBlockEntity extends BaseBlockEntity {

    public EnchantingTableBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        super(type, chunk, position);
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        // Without a custom name the client tag gets no CustomName entry at all.
        if (this.hasCustomName()) {
            tag.putString("CustomName", this.getCustomName());
        }
    }
}
