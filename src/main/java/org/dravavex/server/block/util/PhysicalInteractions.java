package org.dravavex.server.block.util;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.entity.EntityInteractEvent;
import org.dravavex.api.event.player.PlayerInteractAction;
import org.dravavex.api.event.player.PlayerInteractEvent;
import org.dravavex.api.player.Player;

/**
 * Fires the platform events for an actor stepping on or through a block.
 */
@UtilityClass
public class PhysicalInteractions {

    /**
     * Returns whether the entity may activate the block physically.
     *
     * @param block block being stepped on
     * @param entity acting entity
     * @return true when the interaction survived event handling
     */
    public static boolean allowed(Block block, Entity entity) {
        var events = block.getLevel().getServer().getEventManager();
        // Players get a PHYSICAL PlayerInteractEvent with no item or face; any other entity gets
        // an EntityInteractEvent. In both cases a cancelled event refuses the activation.
        if (entity instanceof Player player) {
            var event = new PlayerInteractEvent(player, null, block, null, PlayerInteractAction.PHYSICAL);
            events.fire(event);
            return !event.cancellation().isCancelled();
        }

        var event = new EntityInteractEvent(entity, block);
        events.fire(event);
        return !event.cancellation().isCancelled();
    }
}
