package org.dravavex.api.event;

import java.util.function.Consumer;

/**
 * Hands events to the listeners subscribed to their type, in the order they subscribed.
 */
public interface EventManager {

    <E extends Event> void subscribe(Class<E> type, Consumer<? super E> listener);

    void fire(Event event);
}
