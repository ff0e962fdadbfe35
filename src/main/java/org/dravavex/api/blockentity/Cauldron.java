package org.dravavex.api.blockentity;

/**
 * A cauldron: what the liquid in it is.
 */
public interface Cauldron extends BlockEntity {

    CauldronContents getContents();

    void setContents(CauldronContents contents);
}
