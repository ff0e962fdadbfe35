package org.dravavex.api.inventory.view;

/**
 * The item and lapis slots of an enchanting table.
 */
public interface EnchantingView extends SlotGroup {
}
