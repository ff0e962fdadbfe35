/*
 * Exposes a level's clock through the WorldClock API, delegating stored ticks, pause and rate to a
 * LevelClock. After each effective change it asks the level to resend daylight data. Tick changes
 * go through skipTicks, which fires a cancellable TimeSkipEvent and applies the amount read back
 * from that event.
 */
package org.dravavex.server.level;

import lombok.Getter;

import org.dravavex.api.event.level.TimeSkipEvent;
import org.dravavex.api.event.level.TimeSkipReason;
import org.dravavex.api.level.WorldClock;

public class CloudWorldClock implements WorldClock {

    @Getter
    private final CloudLevel level;
    private final LevelClock state;
    /**
     * True only while the TimeSkipEvent is being fired, so listeners that try a nested time change
     * are refused.
     */
    private boolean changingTime;

    public CloudWorldClock(CloudLevel level, LevelClock state) {
        this.level = level;
        this.state = state;
    }

    @Override
    public long getTotalTicks() {
        return this.state.getTotalTicks();
    }

    public boolean setTotalTicks(long ticks) {
        // Converts an absolute target to a delta: at 1000 ticks, setting 1500 skips 500, and
        // subtractExact throws on overflow.
        return this.skipTicks(Math.subtractExact(ticks, this.getTotalTicks()), TimeSkipReason.CUSTOM);
    }

    /**
     * Moves the clock by {@code ticks} after firing a cancellable {@link TimeSkipEvent}. Calls made while the event
     * is being handled are rejected.
     */
    public boolean skipTicks(long ticks, TimeSkipReason reason) {
        if (this.changingTime) {
            return false;
        }

        long previous = this.getTotalTicks();
        TimeSkipEvent event = new TimeSkipEvent(this, reason, ticks);
        this.changingTime = true;
        try {
            this.level.getServer().getEventManager().fire(event);
        } finally {
            // Reset in finally so a throwing listener does not leave the clock rejecting every
            // later change.
            this.changingTime = false;
        }
        if (event.cancellation().isCancelled()) {
            return false;
        }

        // Uses the event's skip amount rather than the ticks argument; a net change of zero leaves
        // state untouched but still returns true.
        long next = Math.addExact(previous, event.getSkipAmount());
        if (previous != next) {
            this.state.setTotalTicks(next);
            this.level.synchronizeDaylightTime();
        }
        return true;
    }

    @Override
    public boolean isPaused() {
        return this.state.isPaused();
    }

    public void setPaused(boolean paused) {
        // Daylight settings are resent only when the value actually changes.
        if (paused != this.state.isPaused()) {
            this.state.setPaused(paused);
            this.level.synchronizeDaylightSettings();
        }
    }

    @Override
    public float getRate() {
        return this.state.getRate();
    }

    public void setRate(float rate) {
        if (rate != this.state.getRate()) {
            this.state.setRate(rate);
            this.level.synchronizeDaylightSettings();
        }
    }
}
