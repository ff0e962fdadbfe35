package org.dravavex.api.entity.vehicle;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.view.StorageView;

/**
 * A boat carrying a chest.
 */
public interface ChestBoat extends Entity {

    StorageView getInventory();
}
