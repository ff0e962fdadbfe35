package org.dravavex.api.event.block;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.event.CancellableEvent;

/**
 * A block is about to grow into a new state; listeners may change the state or cancel it.
 */
@Getter
public class BlockGrowEvent extends CancellableEvent {

    private final Block block;
    @Setter
    private BlockState newState;

    public BlockGrowEvent(Block block, BlockState newState) {
        this.block = block;
        this.newState = newState;
    }
}
