package org.dravavex.api.blockentity;

import org.dravavex.api.block.BlockState;

/**
 * A flower pot: the plant in it, air when empty.
 */
public interface FlowerPot extends BlockEntity {

    BlockState getPlant();

    void setPlant(BlockState plant);
}
