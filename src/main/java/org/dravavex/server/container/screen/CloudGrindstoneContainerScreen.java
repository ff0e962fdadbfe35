/*
 * Runs a grindstone window over its own view of two inputs and a result. The view is given
 * updateResult as its callback, which computes the result from both inputs. Taking the result goes
 * through prepareTake: it checks the expected item and count against the current result and
 * returns one action that empties both inputs and another that drops the experience and plays the
 * grindstone sound. trackResultSlots names the UI slots of the inputs and the result by slot type,
 * and close gives the inputs back to the player.
 */
package org.dravavex.server.container.screen;

import java.util.List;
import java.util.function.BiConsumer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.inventory.GrindstoneScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.GrindstoneView;
import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.grindstone.GrindstoneResultCalculator;
import org.dravavex.server.container.mapping.UIContainerMapping;
import org.dravavex.server.container.view.CloudGrindstoneView;
import org.dravavex.server.player.CloudPlayer;

/**
 * The window of a grindstone: its result follows its two inputs, and taking it uses both up and
 * gives back the experience of the enchantments ground off.
 */
public class CloudGrindstoneContainerScreen extends CloudBlockContainerScreen implements GrindstoneScreen, ResultContainerScreen {

    /**
     * The client's UI slot numbers for the two inputs and the result, passed out by
     * trackResultSlots; isResultSlot also checks the result number.
     */
    private static final int INPUT_UI_SLOT = 16;
    private static final int ADDITIONAL_UI_SLOT = 17;
    private static final int RESULT_UI_SLOT = 50;

    private final CloudGrindstoneView grindstone;

    public CloudGrindstoneContainerScreen(CloudPlayer player, Block block) {
        super(ScreenTypes.GRINDSTONE, player, block);
        this.grindstone = new CloudGrindstoneView(this::updateResult);
    }

    @Override
    public GrindstoneView getGrindstone() {
        return this.grindstone;
    }

    private void updateResult() {
        this.grindstone.updateResult(GrindstoneResultCalculator.calculate(this.grindstone.getInput(), this.grindstone.getAdditional()));
    }

    @Override
    protected Container getStorageContainer() {
        return this.grindstone.getContainer();
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        this.addMapping(new UIContainerMapping(ContainerSlotType.GRINDSTONE_INPUT, this.grindstone, CloudGrindstoneView.INPUT_SLOT));
        this.addMapping(new UIContainerMapping(ContainerSlotType.GRINDSTONE_ADDITIONAL, this.grindstone, CloudGrindstoneView.ADDITIONAL_SLOT));
        this.addMapping(new UIContainerMapping(ContainerSlotType.GRINDSTONE_RESULT, this.grindstone, CloudGrindstoneView.RESULT_SLOT));
        // CREATED_OUTPUT maps to the result too, so the client may name the result by either slot
        // type.
        this.addMapping(new UIContainerMapping(ContainerSlotType.CREATED_OUTPUT, this.grindstone, CloudGrindstoneView.RESULT_SLOT));
    }

    /**
     * Only what has enchantments to grind off or durability to merge goes into an input.
     */
    public boolean rejectsInput(ContainerSlotType slotType, ItemStack item) {
        // Only input slot types are checked, so an item put in the result or any other slot type
        // is never rejected here.
        return this.isInputSlot(slotType) && !GrindstoneResultCalculator.accepts(item);
    }

    @Override
    public boolean isResultSlot(ContainerSlotType slotType, int slot) {
        // Both the slot type and UI slot 50 must match: GRINDSTONE_RESULT at slot 49 is not the
        // result, nor is INVENTORY at slot 50.
        return slot == RESULT_UI_SLOT && (slotType == ContainerSlotType.GRINDSTONE_RESULT || slotType == ContainerSlotType.CREATED_OUTPUT);
    }

    @Override
    public boolean isInputSlot(ContainerSlotType slotType) {
        return slotType == ContainerSlotType.GRINDSTONE_INPUT || slotType == ContainerSlotType.GRINDSTONE_ADDITIONAL;
    }

    @Override
    public @Nullable ResultTake prepareTake(ItemStack expected, int count) {
        ItemStack result = this.grindstone.getResult();
        // No take when the result is empty, differs from what the client expected, or the count is
        // not valid for it as isInvalidResultCount decides.
        if (result.isEmpty() || !result.equals(expected) || this.isInvalidResultCount(result, count)) {
            return null;
        }
        // The experience is computed now, while both inputs are still in place, because the first
        // action empties them.
        int experience = GrindstoneResultCalculator.experienceCost(this.grindstone.getInput(), this.grindstone.getAdditional());
        return new ResultTake(result, () -> {
            this.grindstone.setInput(ItemStack.EMPTY);
            this.grindstone.setAdditional(ItemStack.EMPTY);
        }, () -> {
            if (experience > 0) {
                // The orb appears at the block's center, its position plus half a block on each
                // axis; with zero experience none is dropped, though the sound still plays.
                this.player.getLevel().dropExpOrb(this.block.getPosition().toFloat().add(0.5f, 0.5f, 0.5f), experience);
            }
            this.player.getLevel().addLevelSoundEvent(this.block.getPosition(), SoundEvent.UI_GRINDSTONE_USE);
        });
    }

    @Override
    public void trackResultSlots(BiConsumer<ContainerSlotType, Integer> tracker) {
        tracker.accept(ContainerSlotType.GRINDSTONE_INPUT, INPUT_UI_SLOT);
        tracker.accept(ContainerSlotType.GRINDSTONE_ADDITIONAL, ADDITIONAL_UI_SLOT);
        tracker.accept(ContainerSlotType.GRINDSTONE_RESULT, RESULT_UI_SLOT);
    }

    /**
     * The inputs go back to the player, and what does not fit is dropped.
     */
    @Override
    public void close() {
        // Both inputs are read before the slots are emptied, and emptied before the listener is
        // removed.
        List<ItemStack> inputs = List.of(this.grindstone.getInput(), this.grindstone.getAdditional());
        this.grindstone.setInput(ItemStack.EMPTY);
        this.grindstone.setAdditional(ItemStack.EMPTY);
        super.close();
        for (ItemStack input : inputs) {
            // addItem gives back what did not fit, and each such stack is dropped by the player.
            for (ItemStack leftover : this.player.getContainer().addItem(input)) {
                this.player.dropItem(leftover);
            }
        }
    }
}
