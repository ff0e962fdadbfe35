package org.dravavex.api.event;

import lombok.Getter;
import lombok.Setter;

/**
 * Whether a {@link Cancellable} event's action is stopped.
 */
@Getter
@Setter
public final class Cancellation {

    private boolean cancelled;
}
