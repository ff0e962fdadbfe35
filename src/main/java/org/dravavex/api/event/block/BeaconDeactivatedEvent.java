package org.dravavex.api.event.block;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.Event;

/**
 * A beacon lost its pyramid or its beam, or was broken.
 */
@Getter
public class BeaconDeactivatedEvent implements Event {

    private final Block block;

    public BeaconDeactivatedEvent(Block block) {
        this.block = block;
    }
}
