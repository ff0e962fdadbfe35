/*
 * Reapplies location-based enchantment effects for the wearer's armor. It remembers the wearer's
 * block position, level, ground state and vehicle, along with the armor stacks from the last call.
 * When any of those wearer values changes, every armor slot is reapplied; otherwise only slots
 * whose stack no longer equals the stored one are. The stored position starts null, so the first
 * update always counts as a change.
 */
package org.dravavex.server.enchantment;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.registry.CloudEnchantmentRegistry;

public class EquipmentEnchantmentEffects {
    /**
     * One entry per armor slot, indexed by getArmorSlot().
     */
    private final ItemStack[] armor = {
        ItemStack.EMPTY,
        ItemStack.EMPTY,
        ItemStack.EMPTY,
        ItemStack.EMPTY
    };
    private @Nullable Entity vehicle;
    private @Nullable Level level;
    private @Nullable Vector3i position;
    private boolean onGround;

    public void update(Entity wearer, ArmorView equipment) {
        // Rounding to a block position means movement inside one block does not trigger
        // reapplication.
        Vector3i position = wearer.getPosition().toInt();
        Entity vehicle = wearer.getVehicle();
        // Level and vehicle are compared by identity, position by equals.
        boolean changed = wearer.getLevel() != this.level
            || !position.equals(this.position)
            || this.onGround != wearer.isOnGround()
            || this.vehicle != vehicle;

        this.position = position;
        this.level = wearer.getLevel();
        this.onGround = wearer.isOnGround();
        this.vehicle = vehicle;

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor()) {
                int index = slot.getArmorSlot();
                ItemStack item = equipment.getItem(index);
                ItemStack previous = this.armor[index];
                // The new stack is stored whether or not effects are applied, so the next call
                // compares against it.
                this.armor[index] = item;
                if (changed || !item.equals(previous)) {
                    CloudEnchantmentRegistry.get().applyLocationEffects(item, wearer, slot);
                }
            }
        }
    }
}
