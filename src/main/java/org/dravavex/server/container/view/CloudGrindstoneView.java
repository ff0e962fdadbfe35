/*
 * Models a grindstone screen backed by its own three-slot container: input, additional and result.
 * Ordinary setItem calls may change only the two inputs, and they queue the inputChanged callback
 * when the stored stack actually changes. The result is written only through updateResult.
 */
package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.GrindstoneView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;

public class CloudGrindstoneView extends CloudSlotGroupBase implements GrindstoneView {

    public static final int INPUT_SLOT = 0;
    public static final int ADDITIONAL_SLOT = 1;
    public static final int RESULT_SLOT = 2;

    private final Runnable inputChanged;

    public CloudGrindstoneView(Runnable inputChanged) {
        super(SlotGroupTypes.GRINDSTONE, new CloudContainer(3));
        this.inputChanged = inputChanged;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        // Rejects writes to the result slot through this path. Every setter here calls setItem, so
        // the result changes only through updateResult.
        if (slot == RESULT_SLOT) {
            throw new IllegalArgumentException("Cannot modify a grindstone result directly");
        }
        var previous = this.getItem(slot);
        super.setItem(slot, item);
        // Queues the callback only when the stored stack differs from the previous one. Rewriting
        // an equal stack causes no recomputation.
        if (!previous.equals(getItem(slot))) {
            CloudContainer.afterSlotWrites(this.inputChanged);
        }
    }

    public ItemStack getInput() {
        return this.getItem(INPUT_SLOT);
    }

    public void setInput(ItemStack item) {
        this.setItem(INPUT_SLOT, item);
    }

    public ItemStack getAdditional() {
        return this.getItem(ADDITIONAL_SLOT);
    }

    public void setAdditional(ItemStack item) {
        this.setItem(ADDITIONAL_SLOT, item);
    }

    public ItemStack getResult() {
        return this.getItem(RESULT_SLOT);
    }

    public void updateResult(ItemStack item) {
        // Calls the parent setItem directly, so it skips both the result-slot check and the
        // callback.
        super.setItem(RESULT_SLOT, item);
    }
}
