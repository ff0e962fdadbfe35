package org.dravavex.api.inventory.view;

/**
 * The nine slots of a dispenser.
 */
public interface BlockDispenserView extends SlotGroup {
}
