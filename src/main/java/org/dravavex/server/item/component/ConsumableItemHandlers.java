package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.server.player.CloudPlayer;

/**
 * Items eaten or drunk over time: the use starts it, the finish of the use takes effect.
 */
@UtilityClass
public class ConsumableItemHandlers {

    /**
     * Starting to consume changes nothing yet; the held stack stays as it is until the use finishes.
     */
    public static final UseHandler USE = (item, entity) -> item;

    /**
     * What is left of the stack once one item of it is consumed: all of it for a creative player.
     */
    public static ItemStack afterConsumption(ItemStack item, CloudPlayer player) {
        return player.isCreative() ? item : item.decreaseCount();
    }
}
