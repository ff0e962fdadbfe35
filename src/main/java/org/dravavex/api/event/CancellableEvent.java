package org.dravavex.api.event;

/**
 * A {@link Cancellable} event, holding whether its listeners stopped what it announces.
 */
public abstract class CancellableEvent implements Cancellable {

    private final Cancellation cancellation = new Cancellation();

    @Override
    public final Cancellation cancellation() {
        return this.cancellation;
    }
}
