package org.dravavex.api.inventory.view;

/**
 * The input and result slots of a stonecutter.
 */
public interface BlockStonecutterView extends SlotGroup {
}
