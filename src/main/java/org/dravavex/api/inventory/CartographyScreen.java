package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.CartographyView;

/**
 * The window of a cartography table.
 */
public interface CartographyScreen extends ContainerScreen {

    CartographyView getCartography();
}
