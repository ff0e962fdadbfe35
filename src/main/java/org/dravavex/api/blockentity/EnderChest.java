package org.dravavex.api.blockentity;

/**
 * An ender chest.
 */
public interface EnderChest extends BlockEntity {

    /**
     * Whether the block above keeps the lid from opening.
     */
    boolean isBlocked();

    boolean isLidOpen();

    /**
     * Opens the lid and holds it open, or closes it, whether players view the chest or not.
     */
    void setLidOpen(boolean open);
}
