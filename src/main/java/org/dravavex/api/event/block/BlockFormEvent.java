package org.dravavex.api.event.block;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.event.CancellableEvent;

/**
 * A block is about to form or change by itself, such as copper weathering; listeners may cancel it.
 */
@Getter
public class BlockFormEvent extends CancellableEvent {

    private final Block block;
    private final BlockState newState;

    public BlockFormEvent(Block block, BlockState newState) {
        this.block = block;
        this.newState = newState;
    }
}
