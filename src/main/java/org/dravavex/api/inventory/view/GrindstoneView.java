package org.dravavex.api.inventory.view;

/**
 * The two input slots and the result of a grindstone.
 */
public interface GrindstoneView extends SlotGroup {
}
