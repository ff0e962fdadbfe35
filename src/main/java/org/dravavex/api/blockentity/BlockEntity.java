package org.dravavex.api.blockentity;

/**
 * The data a block keeps beyond its state.
 */
public interface BlockEntity {
}
