package org.dravavex.api.event;

/**
 * An event whose listeners may stop what it announces.
 */
public interface Cancellable extends Event {

    Cancellation cancellation();
}
