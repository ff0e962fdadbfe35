package org.dravavex.api.inventory.view;

/**
 * The slot of the item a player carries with the pointer of an open window.
 */
public interface CursorView extends SlotGroup {
}
