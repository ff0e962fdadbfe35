/*
 * Shears an entity for a player in one guarded sequence: it checks that the tool is shears, the
 * entity is ready, and the tool is still in the selected slot, then fires a PlayerShearEntityEvent
 * with drops from the supplier. After listeners run, it rechecks all those conditions and both
 * levels before handing the event's drops to the caller's shearing callback and damaging the held
 * shears by 1 outside creative mode. The result is false only when shearing was not attempted; a
 * cancelled or invalidated attempt still returns true.
 */
package org.dravavex.server.entity.passive;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.experimental.UtilityClass;

import org.dravavex.api.entity.Shearable;
import org.dravavex.api.event.player.PlayerShearEntityEvent;
import org.dravavex.api.inventory.view.PlayerInventoryView;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.item.component.DamageItemHandler;
import org.dravavex.api.level.Level;
import org.dravavex.api.player.Player;
import org.dravavex.server.registry.CloudItemRegistry;

@UtilityClass
public class PlayerShearing {

    public static boolean tryShear(Shearable entity, Player player, ItemStack tool,
                                   Supplier<List<ItemStack>> createDrops, Consumer<List<ItemStack>> applyShearing) {
        if (tool.getType() != ItemTypes.SHEARS || !entity.readyForShearing()) {
            return false;
        }

        Level level = entity.getLevel();
        PlayerInventoryView inventory = player.getInventory();
        int slot = inventory.getSelectedSlot();
        // Shearing only proceeds when the given tool matches what the player holds in the selected
        // slot.
        if (!tool.equals(inventory.getItem(slot))) {
            return false;
        }

        var event = new PlayerShearEntityEvent(player, entity, tool, createDrops.get());
        level.getServer().getEventManager().fire(event);
        // Listeners may have changed the entity, player or held item; only shear if everything still matches
        if (event.cancellation().isCancelled() || !entity.readyForShearing() || entity.getLevel() != level
                || player.getLevel() != level || inventory.getSelectedSlot() != slot
                || !tool.equals(inventory.getItem(slot))) {
            // Returning true here reports the interaction as handled even though nothing was
            // sheared.
            return true;
        }

        // The event's drops are used, so listener changes to the drop list take effect.
        applyShearing.accept(event.getDrops());
        // Rechecked because the shearing callback may have changed the held item.
        if (!player.isCreative() && tool.equals(inventory.getItem(slot))) {
            DamageItemHandler damage = CloudItemRegistry.get().requireComponent(tool.getType(), ItemBehaviors.ON_DAMAGE);
            ItemStack damaged = damage.execute(tool, 1, player);
            // The damaged stack is written back only if the slot still holds the original tool
            // after the damage handler ran.
            if (tool.equals(inventory.getItem(slot))) {
                inventory.setItem(slot, damaged);
            }
        }
        return true;
    }
}
