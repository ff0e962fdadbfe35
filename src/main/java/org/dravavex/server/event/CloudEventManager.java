package org.dravavex.server.event;

import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.dravavex.api.event.Event;
import org.dravavex.api.event.EventManager;

/**
 * Calls each listener whose type the event is an instance of, on the firing thread. A listener that
 * throws stops the event there and the failure reaches the caller.
 */
@Singleton
public class CloudEventManager implements EventManager {

    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public <E extends Event> void subscribe(Class<E> type, Consumer<? super E> listener) {
        this.listeners.add(new Listener<>(type, listener));
    }

    @Override
    public void fire(Event event) {
        for (Listener<?> listener : this.listeners) {
            listener.accept(event);
        }
    }

    private record Listener<E extends Event>(Class<E> type, Consumer<? super E> consumer) {

        void accept(Event event) {
            if (this.type.isInstance(event)) {
                this.consumer.accept(this.type.cast(event));
            }
        }
    }
}
