/*
 * Models a smithing screen backed by its own four-slot container: template, base, addition and
 * result. Ordinary writes may change only the three inputs, and they queue the inputChanged
 * callback when the slot changes. The result is set only through updateResult.
 */
package org.dravavex.server.container.view;

import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.inventory.view.SmithingView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;

public class CloudSmithingView extends CloudSlotGroupBase implements SmithingView {

    public static final int TEMPLATE_SLOT = 0;
    public static final int BASE_SLOT = 1;
    public static final int ADDITION_SLOT = 2;
    public static final int RESULT_SLOT = 3;

    private final Runnable inputChanged;

    public CloudSmithingView(Runnable inputChanged) {
        super(SlotGroupTypes.SMITHING, new CloudContainer(4));
        this.inputChanged = inputChanged;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        if (slot == RESULT_SLOT) {
            // Every setter goes through setItem, so this guard makes updateResult the only way to
            // change the result slot.
            throw new IllegalArgumentException("Cannot modify a smithing result directly");
        }
        var previous = this.getItem(slot);
        super.setItem(slot, item);
        // Compares the previous stack with the argument as passed, not with what the slot stores
        // after the write. Writing a stack equal to the current one queues no callback.
        if (!previous.equals(item)) {
            CloudContainer.afterSlotWrites(this.inputChanged);
        }
    }

    public ItemStack getTemplate() {
        return this.getItem(TEMPLATE_SLOT);
    }

    public void setTemplate(ItemStack item) {
        this.setItem(TEMPLATE_SLOT, item);
    }

    public ItemStack getBase() {
        return this.getItem(BASE_SLOT);
    }

    public void setBase(ItemStack item) {
        this.setItem(BASE_SLOT, item);
    }

    public ItemStack getAddition() {
        return this.getItem(ADDITION_SLOT);
    }

    public void setAddition(ItemStack item) {
        this.setItem(ADDITION_SLOT, item);
    }

    public ItemStack getResult() {
        return this.getItem(RESULT_SLOT);
    }

    /**
     * Uses the parent setItem directly, bypassing the result-slot check and queuing no callback.
     */
    public void updateResult(ItemStack item) {
        super.setItem(RESULT_SLOT, item);
    }
}
