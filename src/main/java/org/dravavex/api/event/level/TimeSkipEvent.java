package org.dravavex.api.event.level;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.level.WorldClock;

/**
 * The time of a level is about to move; listeners may change the amount or cancel it.
 */
@Getter
public class TimeSkipEvent extends CancellableEvent {

    private final WorldClock clock;
    private final TimeSkipReason reason;
    @Setter
    private long skipAmount;

    public TimeSkipEvent(WorldClock clock, TimeSkipReason reason, long skipAmount) {
        this.clock = clock;
        this.reason = reason;
        this.skipAmount = skipAmount;
    }
}
