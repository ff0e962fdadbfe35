package org.dravavex.api.event;

/**
 * Something that happened on the server, handed to its listeners by the {@link EventManager}.
 */
public interface Event {
}
