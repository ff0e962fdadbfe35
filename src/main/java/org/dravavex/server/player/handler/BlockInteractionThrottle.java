/*
 * Limits repeated interactions on the same block face: a call is refused when it names the same
 * position and face as the previous call and arrives less than 110 ms after the last accepted one.
 */
package org.dravavex.server.player.handler;

import java.util.concurrent.TimeUnit;

import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;

public class BlockInteractionThrottle {

    private static final long REPEAT_INTERVAL = TimeUnit.MILLISECONDS.toNanos(110);

    private Target previousTarget;
    private long acceptedAt;

    public boolean tryAcquire(Vector3i blockPosition, Direction face, long currentTime) {
        Target target = new Target(blockPosition, face);

        // The target is stored even when a call is refused, so any other target in between lets
        // the next call through. Times are in nanoseconds: with an acceptance at 0, a retry at 100
        // ms is refused and one at 110 ms is accepted.
        boolean samePlacement = target.equals(this.previousTarget);
        this.previousTarget = target;

        if (samePlacement && currentTime - this.acceptedAt < REPEAT_INTERVAL) {
            return false;
        }

        this.acceptedAt = currentTime;
        return true;
    }

    /**
     * Clearing the target is enough, because acceptedAt is only compared when the target repeats.
     */
    public void reset() {
        this.previousTarget = null;
    }

    private record Target(Vector3i position, Direction face) {
    }
}
