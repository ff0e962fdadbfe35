/*
 * Models a cartography screen of three slots over a CloudContainer supplied by the caller: input
 * at 0, additional at 1 and result at 2. Writes to the two input slots queue the inputChanged
 * callback through CloudContainer.afterSlotWrites, while writes to the result slot do not.
 */
package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.CartographyView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;

public class CloudCartographyView extends CloudSlotGroupBase implements CartographyView {

    private final Runnable inputChanged;

    public CloudCartographyView(CloudContainer container, Runnable inputChanged) {
        super(SlotGroupTypes.CARTOGRAPHY, container);
        this.inputChanged = inputChanged;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        super.setItem(slot, item);
        // Slots 0 and 1 are the inputs, so only they trigger the callback. This happens on every
        // write, even one that stores the same stack again.
        if (slot < 2) {
            CloudContainer.afterSlotWrites(this.inputChanged);
        }
    }

    @Override
    public ItemStack getInput() {
        return this.getItem(0);
    }

    public void setInput(ItemStack item) {
        this.setItem(0, item);
    }

    @Override
    public ItemStack getAdditional() {
        return this.getItem(1);
    }

    public void setAdditional(ItemStack item) {
        this.setItem(1, item);
    }

    public ItemStack getResult() {
        return this.getItem(2);
    }

    public void setResult(ItemStack item) {
        this.setItem(2, item);
    }
}
