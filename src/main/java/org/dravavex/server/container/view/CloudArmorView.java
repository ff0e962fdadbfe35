package org.dravavex.server.container.view;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.inventory.view.ArmorView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.server.container.CloudContainer;

/**
 * The armor slots of an entity over a four-slot container.
 */
public class CloudArmorView extends CloudSlotGroupBase implements ArmorView {

    public CloudArmorView(Entity entity, CloudContainer container) {
        super(SlotGroupTypes.ARMOR, container);
    }
}
