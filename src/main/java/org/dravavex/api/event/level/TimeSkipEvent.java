package org.dravavex.api.event.level;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;
import org.dravavex.api.level.WorldClock;

/**
 * The time of a level is about to move; listeners may change the amount or cancel it.
 */
@Getter
public class TimeSkipEvent implements Cancellable {

    private final WorldClock clock;
    private final TimeSkipReason reason;
    @Setter
    private long skipAmount;
    private final Cancellation cancellation = new Cancellation();

    public TimeSkipEvent(WorldClock clock, TimeSkipReason reason, long skipAmount) {
        this.clock = clock;
        this.reason = reason;
        this.skipAmount = skipAmount;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
