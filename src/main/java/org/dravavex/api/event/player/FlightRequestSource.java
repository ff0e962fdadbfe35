package org.dravavex.api.event.player;

/**
 * How a player asked to start or stop flying.
 */
public enum FlightRequestSource {
    /**
     * An ability request of the client.
     */
    ABILITY_REQUEST,
    /**
     * The input flags of a client tick.
     */
    INPUT
}
