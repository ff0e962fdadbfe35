package org.dravavex.api.entity.vehicle;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.view.StorageView;

/**
 * A minecart carrying a container.
 */
public interface ContainerMinecart extends Entity {

    StorageView getInventory();
}
