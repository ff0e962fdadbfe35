package org.dravavex.api.inventory.view;

/**
 * The template, base, addition and result slots of a smithing table.
 */
public interface SmithingView extends SlotGroup {
}
