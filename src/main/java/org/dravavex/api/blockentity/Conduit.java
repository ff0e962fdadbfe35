package org.dravavex.api.blockentity;

/**
 * A conduit, which powers the players in the water around its frame.
 */
public interface Conduit extends BlockEntity {
}
