/*
 * Runs a stonecutter screen whose input and result slots live in a block-bound view, with the
 * result computed server-side. prepareSelection checks that the screen is still usable and matches
 * the recipe to the input. It then fires the recipe-select and prepare-result events, rechecking
 * after each. quoteRecipe and prepareRecipeSelection build on it and return deferred actions
 * instead of changing the view at once. A quote's take factory, prepareCut, turns a valid count
 * into a ResultTake that writes the remaining input and plays the cut sound. Closing hands the
 * input back to the player.
 */
package org.dravavex.server.container.screen;

import java.util.function.BiConsumer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.crafting.Recipe;
import org.dravavex.api.event.inventory.PrepareResultEvent;
import org.dravavex.api.event.player.PlayerStonecutterRecipeSelectEvent;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.StonecutterScreen;
import org.dravavex.api.inventory.view.BlockStonecutterView;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.FullContainerName;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.mapping.UIContainerMapping;
import org.dravavex.server.container.view.CloudStonecutterView;
import org.dravavex.server.crafting.CloudStonecuttingRecipe;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudRecipeRegistry;

public class CloudStonecutterContainerScreen extends CloudBlockContainerScreen implements StonecutterScreen, ResultContainerScreen {

    /**
     * UI slot numbers used for input and result. Only RESULT_UI_SLOT is accepted by isResultSlot.
     */
    public static final int INPUT_UI_SLOT = 0x3;
    private static final int RESULT_UI_SLOT = 50;

    private final CloudStonecutterView stonecutter;
    /**
     * Set by close. Every later availability check then fails, so pending selections and cuts are
     * rejected.
     */
    private boolean closed;
    /**
     * Server tick of the last cut sound, starting at -1 before any sound.
     */
    private int lastSoundTick = -1;

    public CloudStonecutterContainerScreen(CloudPlayer player, Block block) {
        super(ScreenTypes.STONECUTTER, player, block);
        this.stonecutter = new CloudStonecutterView(block);
    }

    @Override
    public BlockStonecutterView getStonecutter() {
        return this.stonecutter;
    }

    @Override
    public void close() {
        // The flag is set before anything else, so a repeated or re-entrant close returns at once.
        if (this.closed) {
            return;
        }
        this.closed = true;
        ItemStack input = this.stonecutter.getInput();
        // The input is cleared before the parent closes and then returned to the player. Stacks
        // the player's container cannot take, as listed by addItem, are dropped.
        this.stonecutter.setInput(ItemStack.EMPTY);
        super.close();
        if (!input.isEmpty()) {
            for (ItemStack item : this.player.getContainer().addItem(input)) {
                this.player.dropItem(item);
            }
        }
    }

    @Override
    protected Container getStorageContainer() {
        return this.stonecutter.getContainer();
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        this.addMapping(new UIContainerMapping(ContainerSlotType.STONECUTTER_INPUT, this.stonecutter, 0));
        // CREATED_OUTPUT shares view slot 1 with STONECUTTER_RESULT, so both slot types reach the
        // same result slot.
        this.addMapping(new UIContainerMapping(ContainerSlotType.STONECUTTER_RESULT, this.stonecutter, 1));
        this.addMapping(new UIContainerMapping(ContainerSlotType.CREATED_OUTPUT, this.stonecutter, 1));
    }

    @Override
    protected @Nullable FullContainerName uiSlotContainerName(ContainerSlotType slotType) {
        return switch (slotType) {
            // These three slot types get no full container name; every other type falls back to
            // the parent.
            case STONECUTTER_INPUT, STONECUTTER_RESULT, CREATED_OUTPUT -> null;
            default -> super.uiSlotContainerName(slotType);
        };
    }

    @Override
    public boolean isResultSlot(ContainerSlotType slotType, int slot) {
        // Both result slot types count only at UI slot 50; for example, STONECUTTER_RESULT at slot
        // 3 is not a result slot.
        return slot == RESULT_UI_SLOT && (slotType == ContainerSlotType.STONECUTTER_RESULT || slotType == ContainerSlotType.CREATED_OUTPUT);
    }

    @Override
    public boolean isInputSlot(ContainerSlotType slotType) {
        return slotType == ContainerSlotType.STONECUTTER_INPUT;
    }

    @Override
    public void trackResultSlots(BiConsumer<ContainerSlotType, Integer> tracker) {
        tracker.accept(ContainerSlotType.STONECUTTER_INPUT, INPUT_UI_SLOT);
        tracker.accept(ContainerSlotType.STONECUTTER_RESULT, RESULT_UI_SLOT);
    }

    @Override
    public @Nullable ResultTake prepareTake(ItemStack expectedResult, int count) {
        // No take is built here; stonecutter takes are built through the quote returned by
        // quoteRecipe.
        return null;
    }

    public @Nullable ResultQuote quoteRecipe(int networkId, int requestedCrafts) {
        if (requestedCrafts <= 0) {
            return null;
        }
        Selection selection = this.prepareSelection(networkId);
        if (selection == null || selection.output().isEmpty()) {
            return null;
        }
        ItemStack output = selection.output();
        // Each craft consumes one input item, so crafts are capped by the input count; for
        // example, 64 requested with 5 inputs gives maxCrafts 5.
        int maxCrafts = Math.min(requestedCrafts, selection.input().getCount());
        // Both lambdas capture this selection and cap, while prepareCut still rechecks
        // availability when the take is prepared.
        return new ResultQuote(
                output,
                quoteCount -> isInvalidCutCount(output.getCount(), quoteCount, maxCrafts),
                quoteCount -> this.prepareCut(selection, quoteCount, maxCrafts));
    }

    public @Nullable Runnable prepareRecipeSelection(int networkId) {
        Selection selection = this.prepareSelection(networkId);
        // The view update is returned as a Runnable, so the caller decides when to apply it.
        return selection == null ? null : () -> this.stonecutter.updateSelection(selection.recipe(), selection.output());
    }

    private @Nullable Selection prepareSelection(int networkId) {
        ItemStack input = this.stonecutter.getInput();
        if (this.isUnavailable(input)) {
            return null;
        }

        CloudRecipeRegistry registry = CloudRecipeRegistry.get();
        // The recipe must be a stonecutting recipe that matches the current input; otherwise there
        // is no selection.
        if (!(registry.getRecipeFromNetId(networkId) instanceof CloudStonecuttingRecipe recipe)
                || !registry.matchesStonecuttingInput(recipe, input)) {
            return null;
        }

        // The select event fires only when the recipe changes. The event's recipe is re-read from
        // the registry by id, since a listener may replace it, and must again be a stonecutting
        // recipe matching the input.
        if (this.stonecutter.getSelectedRecipe() != recipe) {
            PlayerStonecutterRecipeSelectEvent event = new PlayerStonecutterRecipeSelectEvent(this.player, this, recipe);
            this.player.getServer().getEventManager().fire(event);
            Recipe selectedRecipe = registry.getRecipe(event.getRecipe().getId());
            // Availability is rechecked after the event because listeners run in between.
            if (event.cancellation().isCancelled() || this.isUnavailable(input)
                    || !(selectedRecipe instanceof CloudStonecuttingRecipe chosen)
                    || !registry.matchesStonecuttingInput(chosen, input)) {
                return null;
            }
            recipe = chosen;
        }

        PrepareResultEvent event = new PrepareResultEvent(this, recipe.getResult());
        this.player.getServer().getEventManager().fire(event);
        // The result comes from the PrepareResultEvent and may differ from the recipe's result.
        // Availability is checked once more afterwards.
        ItemStack output = event.getResult().normalizeBlockState();
        return this.isUnavailable(input) ? null : new Selection(input, recipe, output);
    }

    private static boolean isInvalidCutCount(int resultPerCraft, int count, int maxCrafts) {
        // The count must be a positive whole multiple of the per-craft result, within the cap.
        // With 2 per craft and a cap of 5: 6 gives 3 crafts and is valid, 7 is not a multiple, and
        // 12 gives 6 crafts, which exceeds the cap.
        return resultPerCraft <= 0 || count <= 0 || count % resultPerCraft != 0 || count / resultPerCraft > maxCrafts;
    }

    private @Nullable ResultTake prepareCut(Selection selection, int count, int maxCrafts) {
        ItemStack input = selection.input();
        ItemStack output = selection.output();
        if (this.isUnavailable(input) || isInvalidCutCount(output.getCount(), count, maxCrafts)) {
            return null;
        }

        // With 5 inputs, 2 per craft and a count of 6, 3 crafts run and 5 - 3 = 2 inputs remain. A
        // remainder of zero becomes the empty stack.
        int remainingInput = input.getCount() - (count / output.getCount());
        ItemStack nextInput = remainingInput == 0 ? ItemStack.EMPTY : input.withCount(remainingInput);
        return new ResultTake(
                output.withCount(count),
                () -> this.stonecutter.finishCut(nextInput, selection.recipe(), output),
                this::playCutSound);
    }

    private boolean isUnavailable(ItemStack input) {
        // The identity check at the end rejects a selection made for an input stack that has since
        // been replaced in the view. Locked input items are also refused.
        return this.closed
                || this.player.getInventoryManager().getScreen() != this
                || this.player.getLevel() != this.block.getLevel()
                || !this.player.isAlive()
                || this.player.isSpectator()
                || !this.player.canInteractWithBlock(this.block.getPosition())
                || this.player.getLevel().getBlockState(this.block.getPosition()).getType() != BlockTypes.STONECUTTER_BLOCK
                || input.isEmpty()
                || input.get(ItemDataComponents.ITEM_LOCK) != null
                || this.stonecutter.getInput() != input;
    }

    private void playCutSound() {
        int tick = this.player.getServer().getTick();
        // At most one sound per server tick, so several cuts within one tick play it once.
        if (this.lastSoundTick != tick) {
            this.lastSoundTick = tick;
            this.player.getLevel().addLevelSoundEvent(this.block.getPosition(), SoundEvent.UI_STONECUTTER_USE);
        }
    }

    private record Selection(ItemStack input, CloudStonecuttingRecipe recipe, ItemStack output) {
    }
}
