// Stand-in for the protocol library: only the members this server calls.
package org.dravavex.protocol.bedrock.data.inventory;

/**
 * The kinds of container window.
 */
public enum ContainerType {
    INVENTORY,
    HOPPER,
    MINECART_HOPPER,
    LECTERN,
    CONTAINER,
    DISPENSER,
    BREWING_STAND,
    ENCHANTMENT,
    LOOM,
    STONECUTTER,
    CARTOGRAPHY,
    GRINDSTONE
}
