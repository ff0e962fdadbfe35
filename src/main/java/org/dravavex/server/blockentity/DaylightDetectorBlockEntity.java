package org.dravavex.server.blockentity;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMapBuilder;

/**
 * A daylight detector; its signal is kept in its block state.
 */
public class DaylightDetectorBlockEntity extends BaseBlockEntity {

    public DaylightDetectorBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        super(type, chunk, position);
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        if (this.hasCustomName()) {
            tag.putString("CustomName", this.getCustomName());
        }
    }
}
