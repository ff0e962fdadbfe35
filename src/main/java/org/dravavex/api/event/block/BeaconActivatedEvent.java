package org.dravavex.api.event.block;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.Event;

/**
 * A beacon's pyramid and beam became complete.
 */
@Getter
public class BeaconActivatedEvent implements Event {

    private final Block block;

    public BeaconActivatedEvent(Block block) {
        this.block = block;
    }
}
