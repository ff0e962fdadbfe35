// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory;

/**
 * The kinds of container slot an item stack request names.
 */
public enum ContainerSlotType {
    ARMOR,
    BARREL,
    CARTOGRAPHY_ADDITIONAL,
    CARTOGRAPHY_INPUT,
    CARTOGRAPHY_RESULT,
    CRAFTING_INPUT,
    CREATED_OUTPUT,
    CURSOR,
    ENCHANTING_INPUT,
    ENCHANTING_MATERIAL,
    GRINDSTONE_ADDITIONAL,
    GRINDSTONE_INPUT,
    GRINDSTONE_RESULT,
    HOTBAR,
    HOTBAR_AND_INVENTORY,
    INVENTORY,
    LEVEL_ENTITY,
    LOOM_DYE,
    LOOM_INPUT,
    LOOM_MATERIAL,
    LOOM_RESULT,
    OFFHAND,
    STONECUTTER_INPUT,
    STONECUTTER_RESULT
}
