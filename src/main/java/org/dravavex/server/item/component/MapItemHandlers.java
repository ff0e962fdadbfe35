/*
 * Turns an empty map into a filled map centred on the player's block column at the closest scale,
 * with position tracking copied from the used item.
 */
package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.map.MapScale;
import org.dravavex.server.player.CloudPlayer;

@UtilityClass
public class MapItemHandlers {

    public static final UseHandler USE = MapItemHandlers::create;

    /**
     * Spectators and non-players get the item back untouched. The terrain is drawn for the player
     * before the filled item is made.
     */
    private static ItemStack create(ItemStack item, Entity entity) {
        if (!(entity instanceof CloudPlayer player) || player.isSpectator()) {
            return item;
        }

        var data = player.getServer().maps().create(
                player.getLevel(),
                player.getPosition().getFloorX(),
                player.getPosition().getFloorZ(),
                MapScale.CLOSEST,
                item.getOrDefault(ItemDataComponents.MAP_TRACKING_POSITION, false)
        );
        data.initializeTerrain(player);

        var filledMap = data.createItem();
        player.playSound(SoundTypes.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, 1.0F, 1.0F);

        var result = player.isCreative() ? item : item.decreaseCount();
        // A stack that ran out is swapped for the filled map directly. Otherwise the map goes into
        // the inventory, any overflow is dropped at the player's position, and the smaller stack
        // stays in hand. In creative the stack never shrinks, so the map always takes the
        // inventory route.
        if (result.isEmpty()) {
            return filledMap;
        }

        for (var overflow : player.getContainer().addItem(filledMap)) {
            player.getLevel().dropItem(player.getPosition(), overflow);
        }
        return result;
    }
}
