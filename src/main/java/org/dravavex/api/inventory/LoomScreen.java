package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.BlockLoomView;

/**
 * The window of a loom.
 */
public interface LoomScreen extends ContainerScreen {

    BlockLoomView getLoom();
}
