package org.dravavex.server.level.chunk;

import java.util.ArrayList;
import java.util.List;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;

/**
 * One layer of the 4096 blocks of a chunk section: a palette of states and an index into it for
 * each block. An untouched layer is all air and holds no indices.
 */
public class BlockStorage {

    private final List<BlockState> palette = new ArrayList<>(List.of(BlockStates.AIR));
    private short[] indices;

    public BlockState getBlock(int index) {
        return this.indices == null ? BlockStates.AIR : this.palette.get(this.indices[index]);
    }

    public void setBlock(int index, BlockState state) {
        int entry = this.palette.indexOf(state);
        if (entry < 0) {
            entry = this.palette.size();
            this.palette.add(state);
        }
        if (this.indices == null) {
            if (entry == 0) {
                return;
            }
            this.indices = new short[CloudChunkSection.SIZE];
        }
        this.indices[index] = (short) entry;
    }

    public boolean isEmpty() {
        if (this.indices != null) {
            for (short index : this.indices) {
                if (index != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
