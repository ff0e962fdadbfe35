/*
 * Places an armor stand when a player clicks a block face. The stand is centred on the target
 * block and turned to face back at the player, unless placement is blocked or cancelled. Every
 * refusal returns the item unchanged, and only a successful spawn outside creative mode consumes
 * one item.
 */
package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import net.kyori.adventure.text.Component;

import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.event.entity.EntityPlaceEvent;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.component.UseOnHandler;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.Direction;
import org.dravavex.server.entity.misc.EntityArmorStand;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudEntityRegistry;

@UtilityClass
public class ArmorStandItemHandlers {

    public static final UseOnHandler USE_ON = (item, usingEntity, pos, face, clickPos) -> {
        if (!(usingEntity instanceof CloudPlayer player) || player.isSpectator() || face == Direction.DOWN) {
            return item;
        }

        CloudLevel level = player.getLevel();
        var clicked = level.getBlock(pos);
        // A replaceable clicked block is taken by the stand itself. Otherwise the stand goes into
        // the neighbouring block on the clicked face.
        var placePos = clicked.getState().isReplaceable() ? pos : face.relative(pos);
        if (!player.canInteractWithBlock(placePos)) {
            return item;
        }

        var spawnPos = placePos.toFloat().add(0.5F, 0F, 0.5F);
        // Face the stand towards the player, snapped to 45 degree steps
        var yaw = Math.round((player.getYaw() - 180.0F) / 45.0F) * 45.0F;
        var stand = (EntityArmorStand) CloudEntityRegistry.get().createFromItem(item, EntityTypes.ARMOR_STAND, Location.from(spawnPos, yaw, 0.0F, level));
        // The stand is created before these checks so its bounding box can be tested, and any
        // rejected stand is discarded so it does not linger.
        if (stand.isClosed() || !stand.isAlive() || isObstructed(level, stand)) {
            stand.remove(EntityRemoveCause.DISCARD);
            return item;
        }

        var customName = item.get(ItemDataComponents.CUSTOM_NAME);
        if (customName != null) {
            stand.customName(Component.text(customName));
        }

        var placeEvent = new EntityPlaceEvent(stand, player, clicked, face);
        player.getServer().getEventManager().fire(placeEvent);
        // The same checks run again after the event, since the stand may have been closed, moved
        // or blocked while it fired. spawn is tried last, and its failure discards the stand too.
        if (placeEvent.cancellation().isCancelled() || stand.isClosed() ||
                stand.getLevel() != level || isObstructed(level, stand) || !stand.spawn()) {
            stand.remove(EntityRemoveCause.DISCARD);
            return item;
        }

        stand.playPlacementSound();
        return player.isCreative() ? item : item.decreaseCount();
    };

    /**
     * True when the box extends below the minimum or above the maximum height, meets block
     * collision, or overlaps any entity that getNearbyEntities returns for it.
     */
    private static boolean isObstructed(CloudLevel level, EntityArmorStand stand) {
        return stand.getBoundingBox().getMinY() < level.getMinHeight() ||
                stand.getBoundingBox().getMaxY() > level.getMaxHeight() ||
                level.hasCollision(stand) ||
                !level.getNearbyEntities(stand, stand.getBoundingBox()).isEmpty();
    }
}
