/*
 * Throws a wind charge for a player. An active cooldown blocks the throw before anything spawns.
 * The cooldown and throw sound are applied only after the projectile launches, and outside
 * creative mode the stack is decreased.
 */
package org.dravavex.server.item.component;

import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.server.player.CloudPlayer;

/**
 * Wind charge usage: launches the projectile, applies a cooldown and consumes the item outside creative mode.
 */
public class WindChargeItemHandlers {

    private static final int COOLDOWN_TICKS = 10; // 0.5 s

    private WindChargeItemHandlers() {
    }

    public static final UseHandler USE = (item, entity) -> {
        if (!(entity instanceof CloudPlayer player)) {
            return item;
        }
        if (player.hasItemCooldown(ItemTypes.WIND_CHARGE)) {
            return item;
        }
        // A null return means no projectile was spawned, so returning here sets no cooldown and
        // spends no item.
        if (player.launchProjectile(EntityTypes.WIND_CHARGE, ThrowableItemHandlers.launchMotion(player, 1.5f, 0.0f)) == null) {
            return item;
        }
        player.setItemCooldown(ItemTypes.WIND_CHARGE, COOLDOWN_TICKS);
        ThrowableItemHandlers.playThrowSound(player, SoundEvent.THROW);
        return player.isCreative() ? item : item.decreaseCount();
    };
}
