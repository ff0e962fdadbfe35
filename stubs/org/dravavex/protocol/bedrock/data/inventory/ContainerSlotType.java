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
    HOTBAR,
    HOTBAR_AND_INVENTORY,
    LEVEL_ENTITY,
    LOOM_DYE,
    LOOM_INPUT,
    LOOM_MATERIAL,
    LOOM_RESULT,
    STONECUTTER_INPUT,
    STONECUTTER_RESULT
}
