package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.StorageView;

/**
 * The window of a storage, such as a barrel or a chest minecart.
 */
public interface StorageScreen extends ContainerScreen {

    StorageView getStorage();
}
