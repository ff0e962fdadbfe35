package org.dravavex.server.container;

/**
 * Hears of a container's changes, as a player viewing it does.
 */
public interface ContainerListener {

    void onInventorySlotChange(Container container, int slot);

    void onInventoryContentsChange(Container container);

    /**
     * A value of the container's screen changed, such as a furnace's progress.
     */
    default void onInventoryDataChange(Container container, int property, int value) {
    }
}
