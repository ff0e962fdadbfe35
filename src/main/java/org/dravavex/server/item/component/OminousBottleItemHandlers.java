/*
 * Ominous bottles are drunk like other consumables, and finishing one gives a player Bad Omen.
 */
package org.dravavex.server.item.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.component.FinishUseHandler;
import org.dravavex.api.item.component.UseHandler;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.player.CloudPlayer;

@UtilityClass
public class OminousBottleItemHandlers {

    public static final UseHandler DRINK = ConsumableItemHandlers.USE;

    /**
     * Non-players get no effect and keep the item unchanged. For players, the remaining
     * consumption handling is passed to afterConsumption.
     */
    public static final FinishUseHandler FINISH_DRINK = (item, entity) -> {
        if (!(entity instanceof CloudPlayer player)) {
            return item;
        }

        int amplifier = item.getOrDefault(ItemDataComponents.OMINOUS_BOTTLE_AMPLIFIER, 0);
        // The duration is in ticks: 20 * 60 * 100 = 120000, which is 100 minutes at 20 ticks per
        // second. The amplifier comes from the item and defaults to 0.
        player.addPotionEffect(new PotionEffect(EffectTypes.BAD_OMEN, 20 * 60 * 100, amplifier, false, false), player, PotionEffectCause.FOOD);
        return ConsumableItemHandlers.afterConsumption(item, player);
    };
}
