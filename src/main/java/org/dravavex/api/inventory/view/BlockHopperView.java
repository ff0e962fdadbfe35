package org.dravavex.api.inventory.view;

/**
 * The five slots of a hopper.
 */
public interface BlockHopperView extends SlotGroup {
}
