package org.dravavex.api.block.data;

import org.dravavex.api.block.BlockSnapshot;
import org.dravavex.api.block.BlockState;

/**
 * Water held in the second layer of a position; reads and changes the whole snapshot.
 */
public interface Waterlogged extends BlockData {

    BlockSnapshot getSnapshot();

    boolean isWaterlogged();

    BlockSnapshot withWaterlogged(boolean waterlogged);

    @Override
    default BlockState getState() {
        return getSnapshot().getState();

    }
}
