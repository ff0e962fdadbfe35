package org.dravavex.api.inventory.view;

/**
 * The banner, dye, pattern and result slots of a loom.
 */
public interface BlockLoomView extends SlotGroup {
}
