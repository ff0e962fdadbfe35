package org.dravavex.api.event.player;

import lombok.Getter;

import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.player.Player;

/**
 * A player asks to start or stop flying; a cancelled request leaves the player as it was.
 */
@Getter
public class PlayerFlightRequestEvent extends CancellableEvent {

    private final Player player;
    private final boolean flying;
    private final boolean requestedFlying;
    private final FlightRequestSource source;

    public PlayerFlightRequestEvent(Player player, boolean flying, boolean requestedFlying, FlightRequestSource source) {
        this.player = player;
        this.flying = flying;
        this.requestedFlying = requestedFlying;
        this.source = source;
    }
}
