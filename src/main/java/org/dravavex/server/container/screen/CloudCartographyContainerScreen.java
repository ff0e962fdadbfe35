/*
 * Runs a cartography table: input, additional item and result live in slots 0, 1 and 2 of a
 * three-slot container. Recomputation finds the map behind a filled-map input, runs
 * CartographyResultCalculator with the stored rename text, fires PrepareResultEvent, and keeps
 * both the raw calculation and a plan fitted to the listener's result. Taking a result checks
 * again that the slot and a fresh calculation still match, validates the count, may create a new
 * map copy, and returns a ResultTake that consumes inputs, then restores the rename text, plays a
 * sound and recomputes. The updatingResult flag stops the screen's own slot writes from starting
 * recomputation.
 */
package org.dravavex.server.container.screen;

import java.util.Objects;
import java.util.function.BiConsumer;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.event.inventory.PrepareResultEvent;
import org.dravavex.api.inventory.CartographyScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.CartographyView;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.map.MapView;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.Container;
import org.dravavex.server.container.cartography.CartographyResultCalculator;
import org.dravavex.server.container.mapping.UIContainerMapping;
import org.dravavex.server.container.view.CloudCartographyView;
import org.dravavex.server.map.CloudMapView;
import org.dravavex.server.player.CloudPlayer;

/**
 * Server-authoritative cartography table screen.
 *
 * <p>The result is recomputed whenever an input slot changes. Inputs and map copies are only
 * consumed when a result is actually taken.
 */
public class CloudCartographyContainerScreen extends CloudBlockContainerScreen implements CartographyScreen, ResultContainerScreen {

    private final CloudCartographyView cartography;
    /**
     * True while the screen writes its own slots or fires its event; it suppresses recomputation
     * and allows writes to the result slot.
     */
    private boolean updatingResult;
    /**
     * Plan fitted to the result after listeners ran; used for count checks and canMergeResult.
     */
    private CartographyResultCalculator.Result prepared = CartographyResultCalculator.Result.EMPTY;
    /**
     * Raw calculation before listeners; prepareTake compares it with a fresh calculation, and
     * isPredictedResult compares the result slot with its item.
     */
    private CartographyResultCalculator.Result preparedCalculation = CartographyResultCalculator.Result.EMPTY;
    /**
     * Stripped rename text; null means no rename.
     */
    private @Nullable String renameText;
    /**
     * Tick of the last take sound, so several takes in one tick play it once.
     */
    private long lastSoundTick = -1;

    public CloudCartographyContainerScreen(CloudPlayer player, Block block) {
        super(ScreenTypes.CARTOGRAPHY, player, block);
        this.cartography = new CloudCartographyView(new CloudContainer(3), () -> {
            // Any slot change recomputes the result unless the screen itself is mid-update.
            if (!this.updatingResult) {
                this.recomputeResult();
            }
        });
    }

    @Override
    public CartographyView getCartography() {
        return this.cartography;
    }

    @Override
    public void open() {
        super.open();
        // Computes the result once opened so any initial inputs show an output.
        this.recomputeResult();
    }

    @Override
    public void close() {
        // Set first so clearing the slots below triggers no recomputation or event.
        this.updatingResult = true;
        for (ItemStack item : new ItemStack[]{this.cartography.getInput(), this.cartography.getAdditional()}) {
            // Input and additional items go back to the player's inventory, and whatever does not
            // fit is dropped; the result item is discarded.
            for (ItemStack remaining : this.player.getContainer().addItem(item)) {
                this.player.dropItem(remaining);
            }
        }
        this.cartography.setInput(ItemStack.EMPTY);
        this.cartography.setAdditional(ItemStack.EMPTY);
        this.cartography.setResult(ItemStack.EMPTY);
        super.close();
    }

    @Override
    public void setSlot(ContainerSlotType type, int slot, ItemStack item) {
        // Outside writes to the result slot are rejected; only the screen's own updates may set
        // it.
        if (this.isResultSlot(type, slot) && !this.updatingResult) {
            throw new IllegalArgumentException("Cannot place into a cartography result slot");
        }
        super.setSlot(type, slot, item);
    }

    @Override
    public void sendSlot(ContainerSlotType type, int slot) {
        if (this.isResultSlot(type, slot) && this.isPredictedResult()) {
            // The client already shows the predicted result; no need to send it again.
            return;
        }
        super.sendSlot(type, slot);
    }

    @Override
    protected Container getStorageContainer() {
        return this.cartography.getContainer();
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        // Both client result slot types map to container slot 2.
        this.addMapping(new UIContainerMapping(ContainerSlotType.CARTOGRAPHY_INPUT, this.cartography, 0));
        this.addMapping(new UIContainerMapping(ContainerSlotType.CARTOGRAPHY_ADDITIONAL, this.cartography, 1));
        this.addMapping(new UIContainerMapping(ContainerSlotType.CARTOGRAPHY_RESULT, this.cartography, 2));
        this.addMapping(new UIContainerMapping(ContainerSlotType.CREATED_OUTPUT, this.cartography, 2));
    }

    @Override
    public boolean isResultSlot(ContainerSlotType type, int slot) {
        // Bedrock reports the cartography result as UI slot 50.
        return (type == ContainerSlotType.CARTOGRAPHY_RESULT || type == ContainerSlotType.CREATED_OUTPUT)
                && slot == 50;
    }

    @Override
    public boolean isInputSlot(ContainerSlotType type) {
        return type == ContainerSlotType.CARTOGRAPHY_INPUT || type == ContainerSlotType.CARTOGRAPHY_ADDITIONAL;
    }

    @Override
    public boolean canMergeResult() {
        // Whether results can merge is decided by the prepared plan.
        return this.prepared.canMerge();
    }

    public void updateRenameText(String text) {
        // Null text is rejected; stripped text is stored and the result recomputed at once.
        this.renameText = Objects.requireNonNull(text, "text").strip();
        this.recomputeResult();
    }

    public void recomputeResult() {
        if (this.updatingResult) {
            return;
        }

        ItemStack input = this.cartography.getInput();
        ItemStack additional = this.cartography.getAdditional();
        // Null when neither item is a filled map with a known map.
        MapView map = this.findMap(input, additional);
        CartographyResultCalculator.Result calculation = this.calculateResult(input, additional, map);

        this.updatingResult = true;
        try {
            // Listeners may replace or clear the calculated result.
            PrepareResultEvent event = new PrepareResultEvent(this, calculation.item());
            // The inputs are read before firing so a listener's changes to them can be detected
            // afterwards.
            this.player.getServer().getEventManager().fire(event);
            if (!input.equals(this.cartography.getInput()) || !additional.equals(this.cartography.getAdditional())) {
                // A listener changed the inputs while handling the event, so this calculation is stale.
                this.prepared = CartographyResultCalculator.Result.EMPTY;
                this.preparedCalculation = CartographyResultCalculator.Result.EMPTY;
                this.cartography.setResult(ItemStack.EMPTY);
                return;
            }
            // The raw calculation is stored separately; the plan is rebuilt from the event's
            // result so a listener's replacement is reflected.
            this.preparedCalculation = calculation;
            this.prepared = calculation.prepare(event.getResult(), input, additional);
            this.cartography.setResult(event.getResult());
        } finally {
            // Cleared in finally so a throwing listener does not leave recomputation blocked.
            this.updatingResult = false;
        }
    }

    @Override
    public boolean isInvalidResultCount(ItemStack result, int count) {
        return this.isInvalidResultCount(this.prepared, result, count);
    }

    private boolean isInvalidResultCount(CartographyResultCalculator.Result plan, ItemStack result, int count) {
        // A non-positive count, an empty result or no operation is always invalid.
        if (count <= 0 || result.isEmpty() || plan.operation() == CartographyResultCalculator.Operation.NONE) {
            return true;
        }

        if (plan.operation() == CartographyResultCalculator.Operation.RENAME) {
            // A rename can take any count up to the result count; long products keep large counts
            // from overflowing. Example: inputCount 1, input stack of 3, count 2 is valid.
            return count > result.getCount()
                    || (long) count * plan.inputCount() > this.cartography.getInput().getCount()
                    || (long) count * plan.additionalCount() > this.cartography.getAdditional().getCount();
        }

        // Other operations need whole crafts, and one that makes a map copy allows exactly one
        // craft. Example: result count 2 and count 6 give 3 crafts, each needing inputCount items.
        if (count % result.getCount() != 0 || (plan.createsMapCopy() && count != result.getCount())) {
            return true;
        }

        long crafts = count / result.getCount();
        return crafts * plan.inputCount() > this.cartography.getInput().getCount()
                || crafts * plan.additionalCount() > this.cartography.getAdditional().getCount();
    }

    @Override
    public @Nullable ResultTake prepareTake(ItemStack expected, int count) {
        ItemStack result = this.cartography.getResult();
        ItemStack input = this.cartography.getInput();
        MapView original = this.findMap(input, this.cartography.getAdditional());
        CartographyResultCalculator.Result calculation = this.calculateResult(
                input,
                this.cartography.getAdditional(),
                original);
        // Null when the client expects a different item or the inputs changed since the last
        // recompute.
        if (!result.equals(expected) || !this.preparedCalculation.equals(calculation)) {
            return null;
        }

        // Uses the stored plan and rename text from the last recompute.
        return this.prepareTake(calculation, this.prepared, result, original, this.renameText, count);
    }

    public ResultQuote quoteRename(String name) {
        String rename = name.strip();
        ItemStack input = this.cartography.getInput();
        ItemStack additional = this.cartography.getAdditional();
        MapView original = this.findMap(input, additional);
        // Works out the result for a candidate name without storing it; the returned quote
        // validates and takes with this plan, but reads slot contents only when used.
        var calculation = this.calculateResult(input, additional, original, rename);
        PrepareResultEvent event = new PrepareResultEvent(this, calculation.item());
        this.player.getServer().getEventManager().fire(event);
        ItemStack output = event.getResult();
        var plan = calculation.prepare(output, input, additional);
        return new ResultQuote(output, count -> this.isInvalidResultCount(plan, output, count),
                count -> this.prepareTake(calculation, plan, output, original, rename, count));
    }

    private @Nullable ResultTake prepareTake(CartographyResultCalculator.Result calculation,
                                             CartographyResultCalculator.Result plan,
                                             ItemStack result,
                                             @Nullable MapView original,
                                             @Nullable String rename,
                                             int count) {
        if (this.isInvalidResultCount(plan, result, count)) {
            return null;
        }

        ItemStack input = this.cartography.getInput();
        var operation = plan.operation();
        // The counts to remove are fixed now, from the plan and the requested count.
        int inputCount = plan.consumedInput(count, result.getCount());
        int additionalCount = plan.consumedAdditional(count, result.getCount());

        result = result.withCount(count);
        // A new map is created only when the plan makes a copy and the output is still a filled
        // map carrying the calculation's map id, so a listener's replacement item is left alone.
        if (plan.createsMapCopy()
                && result.getType() == ItemTypes.FILLED_MAP
                && Objects.equals(result.get(ItemDataComponents.MAP_ID), calculation.item().get(ItemDataComponents.MAP_ID))) {
            Objects.requireNonNull(original, "original map");
            var outputMap = Objects.requireNonNull(plan.outputMap(), "output map");
            CloudMapView copy = this.player.getServer().maps().copy(
                    original, outputMap.scale(), outputMap.locked(),
                    outputMap.tracking());
            if (operation == CartographyResultCalculator.Operation.SCALE) {
                // Only a scaled copy has its terrain initialized for the player.
                copy.initializeTerrain(this.player);
            }
            result = result.toBuilder()
                    .setData(ItemDataComponents.MAP_ID, copy.getId())
                    .setData(ItemDataComponents.MAP_TRACKING_POSITION, copy.isTrackingPosition())
                    .build();
        }

        // The input captured above is what gets decreased, not the slot's content at run time. The
        // second action keeps the rename text only after a rename that leaves some input behind,
        // and clears it otherwise.
        return new ResultTake(result, () -> this.consumeResult(input, inputCount, additionalCount), () -> {
            this.renameText = operation == CartographyResultCalculator.Operation.RENAME
                    && (!this.cartography.getInput().isEmpty() || !this.cartography.getAdditional().isEmpty())
                    ? rename : null;
            this.onResultTaken();
        });
    }

    private void consumeResult(ItemStack input, int inputCount, int additionalCount) {
        // Guarded so the slot writes below do not recompute between the two input updates.
        this.updatingResult = true;
        try {
            this.cartography.getContainer().setItem(0, input.decreaseCount(inputCount));
            this.cartography.getContainer().setItem(1, this.cartography.getAdditional().decreaseCount(additionalCount));
            this.cartography.setResult(ItemStack.EMPTY);
        } finally {
            this.updatingResult = false;
        }
    }

    private void onResultTaken() {
        long tick = this.player.getServer().getTick();
        // Several takes in the same tick play the sound once.
        if (this.lastSoundTick != tick) {
            this.player.playSound(SoundTypes.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, 1F, 1F);
            this.lastSoundTick = tick;
        }
        // Recomputes so any remaining inputs produce the next result.
        this.recomputeResult();
    }

    @Override
    public void trackResultSlots(BiConsumer<ContainerSlotType, Integer> tracker) {
        // Input and additional are tracked under client UI slots 12 and 13.
        tracker.accept(ContainerSlotType.CARTOGRAPHY_INPUT, 12);
        tracker.accept(ContainerSlotType.CARTOGRAPHY_ADDITIONAL, 13);
        // A result the client already predicted is not tracked, so it is not overwritten.
        if (!this.isPredictedResult()) {
            tracker.accept(ContainerSlotType.CARTOGRAPHY_RESULT, 50);
        }
    }

    private boolean isPredictedResult() {
        ItemStack result = this.cartography.getResult();
        // A non-empty result equal to the raw calculation's item means listeners left it
        // unchanged.
        return !result.isEmpty() && result.equals(this.preparedCalculation.item());
    }

    private @Nullable MapView findMap(ItemStack input, ItemStack additional) {
        // A filled-map input is preferred; otherwise the additional item is checked.
        ItemStack item = input.getType() == ItemTypes.FILLED_MAP ? input : additional;
        if (item.getType() != ItemTypes.FILLED_MAP) {
            return null;
        }
        Long id = item.get(ItemDataComponents.MAP_ID);
        // A missing id or an unknown map both yield null.
        return id == null ? null : this.player.getServer().maps().get(id).orElse(null);
    }

    private CartographyResultCalculator.Result calculateResult(ItemStack input, ItemStack additional, @Nullable MapView map) {
        return this.calculateResult(input, additional, map, this.renameText);
    }

    private CartographyResultCalculator.Result calculateResult(ItemStack input, ItemStack additional,
            @Nullable MapView map, @Nullable String rename) {
        // Passes only the map's scale, lock and tracking state; with no map the state is null.
        CartographyResultCalculator.MapState state = map == null ? null : new CartographyResultCalculator.MapState(
                map.getScale(), map.isLocked(), map.isTrackingPosition());
        return CartographyResultCalculator.calculate(input, additional, state, rename);
    }
}
