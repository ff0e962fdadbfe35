package org.dravavex.api.blockentity;

/**
 * A beacon, which gives the effects chosen for it to the players near its pyramid.
 */
public interface Beacon extends BlockEntity {
}
