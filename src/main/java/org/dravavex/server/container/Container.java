package org.dravavex.server.container;

import java.util.Set;

import org.dravavex.api.inventory.ItemContainer;

/**
 * A server container: slots whose changes reach the container's listeners.
 */
public interface Container extends ItemContainer {

    Set<ContainerListener> getListeners();

    void addContainerListener(ContainerListener listener);

    void removeContainerListener(ContainerListener listener);

    /**
     * The most items one slot holds, whatever the item.
     */
    int getMaxStackSize();
}
