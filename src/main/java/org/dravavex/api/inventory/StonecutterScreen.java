package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.BlockStonecutterView;

/**
 * The window of a stonecutter.
 */
public interface StonecutterScreen extends ContainerScreen {

    BlockStonecutterView getStonecutter();
}
