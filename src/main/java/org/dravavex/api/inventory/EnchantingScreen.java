package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.EnchantingView;

/**
 * The window of an enchanting table.
 */
public interface EnchantingScreen extends ContainerScreen {

    EnchantingView getEnchanting();
}
