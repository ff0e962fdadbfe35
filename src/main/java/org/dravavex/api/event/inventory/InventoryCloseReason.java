package org.dravavex.api.event.inventory;

/**
 * Why a player's open inventory screen was closed.
 */
public enum InventoryCloseReason {
    /**
     * The player closed it.
     */
    PLAYER,
    /**
     * What the screen shows can no longer be used: it was removed, blocked or is out of reach.
     */
    CANT_USE
}
