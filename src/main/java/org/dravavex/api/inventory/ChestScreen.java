package org.dravavex.api.inventory;

import org.dravavex.api.blockentity.Chest;

/**
 * The window of a chest or a double chest.
 */
public interface ChestScreen extends StorageScreen {

    /**
     * The half that was opened.
     */
    Chest getChest();
}
