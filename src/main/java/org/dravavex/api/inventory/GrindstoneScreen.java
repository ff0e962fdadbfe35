package org.dravavex.api.inventory;

import org.dravavex.api.inventory.view.GrindstoneView;

/**
 * The window of a grindstone.
 */
public interface GrindstoneScreen extends ContainerScreen {

    GrindstoneView getGrindstone();
}
