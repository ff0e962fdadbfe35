package org.dravavex.api.item;

public enum EquipmentSlot {
    HEAD(0),
    CHEST(1),
    LEGS(2),
    FEET(3),
    MAIN_HAND(-1),
    OFF_HAND(-1);

    private final int armorSlot;

    EquipmentSlot(int armorSlot) {
        this.armorSlot = armorSlot;
    }

    public boolean isArmor() {
        return this.armorSlot >= 0;
    }

    /**
     * The index of the slot in an armor container, -1 for the hands.
     */
    public int getArmorSlot() {
        return this.armorSlot;
    }
}
