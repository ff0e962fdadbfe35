package org.dravavex.api.inventory;

/**
 * A window showing the player's inventory beside the slots of what was opened.
 */
public interface ContainerScreen extends InventoryScreen {
}
