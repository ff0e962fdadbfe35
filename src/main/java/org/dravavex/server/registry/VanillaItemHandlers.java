/*
 * Sets what happens when specific items are used in the air, on a block, or at the end of a use,
 * and maps redstone dust to the wire block. Lily pads and frog spawn share the place-on-water
 * handlers for both kinds of use. The ominous bottle pairs a drink that starts the use with a
 * handler that runs when the use finishes.
 */
package org.dravavex.server.registry;

import java.util.Optional;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.server.item.component.ArmorStandItemHandlers;
import org.dravavex.server.item.component.MapItemHandlers;
import org.dravavex.server.item.component.OminousBottleItemHandlers;
import org.dravavex.server.item.component.PlaceOnWaterItemHandlers;
import org.dravavex.server.item.component.WindChargeItemHandlers;

/**
 * Attaches what using an item in the air, on a block, or to the end of its use does, item by item.
 */
@UtilityClass
public class VanillaItemHandlers {

    public static void configure(CloudItemRegistry registry) {
        registry.configure(ItemTypes.ARMOR_STAND).set(ItemBehaviors.USE_ON, ArmorStandItemHandlers.USE_ON);
        registry.configure(ItemTypes.EMPTY_MAP).set(ItemBehaviors.USE, MapItemHandlers.USE);
        // DRINK starts the use, and FINISH_DRINK is the handler the item runs when that use
        // completes.
        registry.configure(ItemTypes.OMINOUS_BOTTLE)
                .set(ItemBehaviors.USE, OminousBottleItemHandlers.DRINK)
                .set(ItemBehaviors.FINISH_USE, OminousBottleItemHandlers.FINISH_DRINK);
        // Both the air use and the use on a block go through the place-on-water handlers, which
        // frog spawn shares next.
        registry.configure(ItemTypes.WATERLILY)
                .set(ItemBehaviors.USE, PlaceOnWaterItemHandlers.USE)
                .set(ItemBehaviors.USE_ON, PlaceOnWaterItemHandlers.USE_ON);
        registry.configure(ItemTypes.FROG_SPAWN)
                .set(ItemBehaviors.USE, PlaceOnWaterItemHandlers.USE)
                .set(ItemBehaviors.USE_ON, PlaceOnWaterItemHandlers.USE_ON);
        registry.configure(ItemTypes.WIND_CHARGE).set(ItemBehaviors.USE, WindChargeItemHandlers.USE);
        // Redstone dust is laid as wire.
        registry.configure(ItemTypes.REDSTONE).set(ItemBehaviors.GET_BLOCK, item -> Optional.of(BlockTypes.REDSTONE_WIRE.getDefaultState()));
    }
}
