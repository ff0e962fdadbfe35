package org.dravavex.api.event.player;

import lombok.Getter;

import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;
import org.dravavex.api.player.Player;

/**
 * A player asks to start or stop flying; a cancelled request leaves the player as it was.
 */
@Getter
public class PlayerFlightRequestEvent implements Cancellable {

    private final Player player;
    private final boolean flying;
    private final boolean requestedFlying;
    private final FlightRequestSource source;
    private final Cancellation cancellation = new Cancellation();

    public PlayerFlightRequestEvent(Player player, boolean flying, boolean requestedFlying, FlightRequestSource source) {
        this.player = player;
        this.flying = flying;
        this.requestedFlying = requestedFlying;
        this.source = source;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
