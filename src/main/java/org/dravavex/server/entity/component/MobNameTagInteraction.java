/*
 * Applies a held name tag to an entity. The tag must be a non-empty name tag carrying a non-empty
 * custom name, the entity must be alive, the stack must equal the player's selected item, and the
 * entity type's CAN_BE_NAMED component must approve. On success it shows the name and uses up one
 * tag unless the player is in creative. Every failed check returns false with nothing changed.
 */
package org.dravavex.server.entity.component;

import lombok.experimental.UtilityClass;

import net.kyori.adventure.text.Component;

import org.dravavex.api.entity.EntityComponents;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.inventory.view.PlayerInventoryView;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.player.Player;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.registry.CloudEntityRegistry;

@UtilityClass
public class MobNameTagInteraction {
    public boolean tryApply(CloudEntity entity, Player player, ItemStack item) {
        if (item.isEmpty() || item.getType() != ItemTypes.NAME_TAG || !entity.isAlive()) {
            return false;
        }

        String name = item.get(ItemDataComponents.CUSTOM_NAME);
        if (name == null || name.isEmpty()) {
            return false;
        }

        PlayerInventoryView inventory = player.getInventory();
        ItemStack selected = inventory.getSelectedItem();
        // Ensures the stack passed in matches the one held in the selected slot.
        if (!selected.equals(item)) {
            return false;
        }

        EntityType<?> type = entity.getType();
        if (!CloudEntityRegistry.get().requireComponent(type, EntityComponents.CAN_BE_NAMED).execute(entity)) {
            return false;
        }

        entity.customName(Component.text(name));
        entity.setCustomNameVisible(true);
        if (!player.isCreative()) {
            // The reduced stack is written back to the selected slot.
            inventory.setSelectedItem(selected.decreaseCount());
        }
        return true;
    }
}
