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
     * Holds the lid open, or lets go of it.
     */
    void setLidOpen(boolean open);
}
