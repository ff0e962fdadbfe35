package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.BlockHopperView;

/**
 * The window of a hopper.
 */
public interface HopperScreen extends ContainerScreen {

    BlockHopperView getHopper();
}
