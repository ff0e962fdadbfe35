package org.dravavex.server.level.chunk;

import lombok.Getter;

import org.dravavex.api.block.BlockLayer;
import org.dravavex.api.block.BlockState;
import org.dravavex.server.utils.NibbleArray;

/**
 * 16 blocks high of a chunk: two block layers and the block and sky light of each block.
 */
@Getter
public class CloudChunkSection {

    public static final int SIZE = 4096;

    private final BlockStorage[] blockStorageArray = {new BlockStorage(), new BlockStorage()};
    private final NibbleArray blockLightArray = new NibbleArray();
    private final NibbleArray skyLightArray = new NibbleArray();

    /**
     * The index of a block of the section, x, y and z each 0 to 15.
     */
    public static int blockIndex(int x, int y, int z) {
        return x << 8 | z << 4 | y;
    }

    public BlockState getBlockState(int x, int y, int z, BlockLayer layer) {
        return this.blockStorageArray[BlockLayerStorage.index(layer)].getBlock(blockIndex(x, y, z));
    }

    public void setBlockState(int x, int y, int z, BlockLayer layer, BlockState state) {
        this.blockStorageArray[BlockLayerStorage.index(layer)].setBlock(blockIndex(x, y, z), state);
    }
}
