/*
 * Models an enchanting screen backed by its own two-slot container, with an input slot and a
 * reagent slot, plus the current enchantment offers. A change to the input slot queues the
 * inputChanged callback through CloudContainer.afterSlotWrites. The offers list is supplied from
 * outside through updateOffers, and the seed is read from the supplied IntSupplier each time it is
 * asked for.
 */
package org.dravavex.server.container.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.inventory.view.EnchantingView;
import org.dravavex.api.inventory.view.EnchantmentOffer;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;

public class CloudEnchantingView extends CloudSlotGroupBase implements EnchantingView {
    public static final int INPUT_SLOT = 0;
    public static final int REAGENT_SLOT = 1;

    private final Runnable inputChanged;
    private final IntSupplier seed;
    /**
     * Starts as three null entries, so getOffers returns a list of size 3 before updateOffers is
     * first called.
     */
    private List<@Nullable EnchantmentOffer> offers = Collections.nCopies(3, null);

    public CloudEnchantingView(Runnable inputChanged, IntSupplier seed) {
        super(SlotGroupTypes.ENCHANTING, new CloudContainer(2));
        this.inputChanged = inputChanged;
        this.seed = seed;
    }

    public ItemStack getInput() {
        return this.getItem(INPUT_SLOT);
    }

    public void setInput(ItemStack item) {
        this.setItem(INPUT_SLOT, item);
    }

    public ItemStack getReagent() {
        return this.getItem(REAGENT_SLOT);
    }

    public void setReagent(ItemStack item) {
        this.setItem(REAGENT_SLOT, item);
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        ItemStack previous = this.getItem(slot);
        super.setItem(slot, item);
        // Compares the old stack with what the slot holds after the write, not with the argument.
        // Writes to the reagent slot never queue the callback.
        if (slot == INPUT_SLOT && !previous.equals(getItem(slot))) {
            CloudContainer.afterSlotWrites(this.inputChanged);
        }
    }

    @Override
    public int getMaxStackSize(int slot) {
        // the input slot holds a single item
        return slot == INPUT_SLOT ? 1 : super.getMaxStackSize(slot);
    }

    public List<@Nullable EnchantmentOffer> getOffers() {
        return this.offers;
    }

    public void updateOffers(List<@Nullable EnchantmentOffer> offers) {
        // Copies the list before wrapping it, so later changes to the caller's list do not reach
        // getOffers, and callers cannot modify the stored list.
        this.offers = Collections.unmodifiableList(new ArrayList<>(offers));
    }

    public int getSeed() {
        // The supplier is called on every request, so the value can differ between calls.
        return this.seed.getAsInt();
    }
}
