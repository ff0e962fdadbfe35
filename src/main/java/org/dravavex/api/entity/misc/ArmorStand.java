/*
 * An armor stand's gear per equipment slot and its current pose, chosen by an integer index.
 */
package org.dravavex.api.entity.misc;

import org.dravavex.api.entity.LivingEntity;
import org.dravavex.api.item.EquipmentSlot;
import org.dravavex.api.item.ItemStack;

/**
 * An armor stand, wearing equipment in a pose.
 */
public interface ArmorStand extends LivingEntity {

    ItemStack getEquipment(EquipmentSlot slot);

    void setEquipment(EquipmentSlot slot, ItemStack item);

    int getPoseIndex();

    void setPoseIndex(int index);
}
