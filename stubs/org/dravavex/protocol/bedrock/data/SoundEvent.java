// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data;

/**
 * Level sound events by name.
 */
public enum SoundEvent {
    ARMOR_EQUIP_CHAIN,
    ARMOR_EQUIP_DIAMOND,
    ARMOR_EQUIP_ELYTRA,
    ARMOR_EQUIP_GENERIC,
    ARMOR_EQUIP_GOLD,
    ARMOR_EQUIP_IRON,
    ARMOR_EQUIP_LEATHER,
    CAMPFIRE_CRACKLE,
    COMPOSTER_EMPTY,
    COMPOSTER_FILL,
    COMPOSTER_FILL_LAYER,
    COMPOSTER_READY,
    EQUIP_COPPER,
    EQUIP_NETHERITE,
    EXPLODE,
    FURNACE_USE,
    GLASS,
    MOB_ARMOR_STAND_PLACE,
    NOTE,
    PLACE,
    THROW,
    THUNDER,
    UI_GRINDSTONE_USE,
    UI_LOOM_USE,
    UI_STONECUTTER_USE
}
