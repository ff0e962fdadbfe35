/*
 * Reports a block's redstone signal changing, as its old and new strengths. It implements only
 * Event, so it can be neither cancelled nor changed.
 */
package org.dravavex.api.event.block;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.Event;

/**
 * The redstone signal a block gives changed.
 */
@Getter
public class BlockRedstoneEvent implements Event {

    private final Block block;
    private final int oldSignal;
    private final int newSignal;

    /**
     * Both signals are stored as given, with no check that they differ.
     */
    public BlockRedstoneEvent(Block block, int oldSignal, int newSignal) {
        this.block = block;
        this.oldSignal = oldSignal;
        this.newSignal = newSignal;
    }
}
