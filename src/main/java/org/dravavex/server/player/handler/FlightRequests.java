/*
 * Applies a player's request to start or stop flying through a cancellable event that carries the
 * current flying value, the requested value and the source. The ability changes only if no
 * listener cancels the event.
 */
package org.dravavex.server.player.handler;

import lombok.experimental.UtilityClass;

import org.dravavex.api.event.player.FlightRequestSource;
import org.dravavex.api.event.player.PlayerFlightRequestEvent;
import org.dravavex.api.player.Ability;
import org.dravavex.api.player.Player;
import org.dravavex.api.player.PlayerAbilities;

@UtilityClass
public class FlightRequests {

    public static void apply(Player player, boolean flying, FlightRequestSource source) {
        PlayerAbilities abilities = player.getAbilities();
        PlayerFlightRequestEvent event = new PlayerFlightRequestEvent(
                player,
                abilities.get(Ability.FLYING),
                flying,
                source
        );
        player.getServer().getEventManager().fire(event);

        if (!event.cancellation().isCancelled()) {
            abilities.set(Ability.FLYING, flying);
        }

        // update runs whether or not the event was cancelled, so a refused request still triggers
        // it with the old flying value.
        abilities.update();
    }
}
