package org.dravavex.api.event.block;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;

/**
 * A block is about to spread from its source to another block.
 */
@Getter
public class BlockSpreadEvent extends BlockGrowEvent {

    private final Block source;

    public BlockSpreadEvent(Block block, Block source, BlockState newState) {
        super(block, newState);
        this.source = source;
    }
}
