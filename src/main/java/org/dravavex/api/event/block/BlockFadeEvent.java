package org.dravavex.api.event.block;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.event.CancellableEvent;

/**
 * A block is about to fade, melt or die into a new state by itself; listeners may change the state
 * or cancel it.
 */
@Getter
public class BlockFadeEvent extends CancellableEvent {

    private final Block block;
    @Setter
    private BlockState newState;

    public BlockFadeEvent(Block block, BlockState newState) {
        this.block = block;
        this.newState = newState;
    }
}
