/*
 * Exposes a CloudContainer supplied by the caller as an entity storage slot group, adding no
 * behaviour beyond the base class.
 */
package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.inventory.view.StorageView;
import org.dravavex.server.container.CloudContainer;

public class CloudEntityStorageView extends CloudSlotGroupBase implements StorageView {

    public CloudEntityStorageView(CloudContainer container) {
        super(SlotGroupTypes.ENTITY_STORAGE, container);
    }
}
