package org.dravavex.api.event.block;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;

/**
 * A block is about to grow into a new state; listeners may change the state or cancel it.
 */
@Getter
public class BlockGrowEvent implements Cancellable {

    private final Block block;
    @Setter
    private BlockState newState;
    private final Cancellation cancellation = new Cancellation();

    public BlockGrowEvent(Block block, BlockState newState) {
        this.block = block;
        this.newState = newState;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
