/*
 * Runs a player's item stack request one action at a time. Each action reads slots through the
 * staged changes, so it sees what earlier actions left, and stages its own writes. Once every
 * action has passed its checks, execute checks the changes are not stale and commits them along
 * with the station writes. It then runs the after-commit work, such as drops, lets a result screen
 * add its result slots, and answers with every slot touched. A quote from a craft action is held
 * until the next result take uses it.
 */
package org.dravavex.server.network.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.base.Preconditions;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.inventory.view.SlotGroup;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemStack;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequest;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.ItemStackRequestSlotData;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.ConsumeAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.CraftLoomAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.CraftRecipeAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.CraftRecipeOptionalAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.DestroyAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.DropAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.ItemStackRequestAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.SwapAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.request.action.TransferItemStackRequestAction;
import org.dravavex.protocol.bedrock.data.inventory.itemstack.response.ItemStackResponse;
import org.dravavex.server.blockentity.LecternBlockEntity;
import org.dravavex.server.container.screen.CloudCartographyContainerScreen;
import org.dravavex.server.container.screen.CloudGrindstoneContainerScreen;
import org.dravavex.server.container.screen.CloudInventoryScreen;
import org.dravavex.server.container.screen.CloudLecternContainerScreen;
import org.dravavex.server.container.screen.CloudLoomContainerScreen;
import org.dravavex.server.container.screen.CloudStonecutterContainerScreen;
import org.dravavex.server.container.screen.ResultContainerScreen;
import org.dravavex.server.container.view.CloudSlotGroupBase;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudItemRegistry;

/**
 * One item stack request of a player, run against the screen it has open. Each action is checked
 * against the slots as the earlier actions left them and staged; the staged slots are written
 * together once all are checked, with what a result taken writes in the screen's own slots.
 * An invalid request throws an {@link IllegalArgumentException} or an
 * {@link IndexOutOfBoundsException}, and nothing of it is carried out.
 */
public class InventoryRequest {

    private final CloudPlayer player;
    private final CloudInventoryScreen screen;
    private final ItemStackRequest request;
    private final InventorySlotChanges changes = new InventorySlotChanges();
    /**
     * The slots the response reports, keyed by container, with UI slots in the order first
     * touched; the set drops repeats.
     */
    private final Map<ContainerSlotType, Set<Integer>> touched = new LinkedHashMap<>();
    /**
     * Writes to the station's own slots, queued by result takes and lectern removals. They run
     * inside the commit, so they land together with the staged slots.
     */
    private final List<Runnable> stationWrites = new ArrayList<>();
    /**
     * Work that needs the slots already written, such as dropping removed items, runs after the
     * commit in the order it was added.
     */
    private final List<Runnable> afterCommit = new ArrayList<>();
    /**
     * The result a craft action of the request quoted, which its take then takes.
     */
    private ResultContainerScreen.@Nullable ResultQuote quote;

    public InventoryRequest(CloudPlayer player, CloudInventoryScreen screen, ItemStackRequest request) {
        this.player = player;
        this.screen = screen;
        this.request = request;
    }

    public ItemStackResponse execute() {
        for (ItemStackRequestAction action : this.request.getActions()) {
            // The guarded CraftRecipeAction case must come before the unguarded one. A stonecutter
            // craft then quotes its result, while crafts on other screens fall to the empty case.
            switch (action) {
                case CraftRecipeAction craft when this.screen instanceof CloudStonecutterContainerScreen stonecutter ->
                        this.quote(stonecutter.quoteRecipe(craft.getRecipeNetworkId(), craft.getNumberOfRequestedCrafts()));
                case CraftRecipeAction ignored -> {
                    // Other screens make their results themselves; the take asks them.
                }
                case CraftLoomAction craft when this.screen instanceof CloudLoomContainerScreen loom ->
                        this.quote(loom.quotePattern(craft.getPatternId(), craft.getTimesCrafted()));
                case CraftRecipeOptionalAction craft when this.screen instanceof CloudCartographyContainerScreen cartography ->
                        this.quote(cartography.quoteRename(this.request.getFilterStrings().get(craft.getFilteredStringIndex())));
                case TransferItemStackRequestAction transfer -> this.transfer(transfer.getSource(), transfer.getDestination(), transfer.getCount());
                case SwapAction swap -> this.swap(swap.getSource(), swap.getDestination());
                case DropAction drop -> {
                    // The removed stack is captured now but dropped only after the commit. A later
                    // action that fails therefore leaves nothing in the world.
                    ItemStack dropped = this.remove(drop.getSource(), drop.getCount());
                    this.afterCommit.add(() -> this.player.dropItem(dropped));
                }
                case DestroyAction destroy -> {
                    Preconditions.checkArgument(this.player.isCreative(), "Only creative players destroy items");
                    this.remove(destroy.getSource(), destroy.getCount());
                }
                case ConsumeAction consume -> this.consume(consume.getSource(), consume.getCount());
                default -> throw new IllegalArgumentException("Unsupported action " + action);
            }
        }
        // Checked once, after all actions and before anything is written. If the changes report
        // stale, the request is rejected whole instead of being applied over newer contents.
        Preconditions.checkArgument(!this.changes.isStale(), "The slots changed while the request was checked");
        this.changes.commit(() -> this.stationWrites.forEach(Runnable::run));
        this.afterCommit.forEach(Runnable::run);
        // Run after the commit, so the result screen reports its result slots as they stand once
        // the request is written.
        if (this.screen instanceof ResultContainerScreen results) {
            results.trackResultSlots(this::touch);
        }
        return new InventoryResponses(this.player).respond(this.request.getRequestId(), this.screen, this.touched);
    }

    private void quote(ResultContainerScreen.@Nullable ResultQuote quote) {
        // A null quote means the station cannot make the result, which rejects the whole request.
        Preconditions.checkArgument(quote != null, "The result cannot be made");
        this.quote = quote;
    }

    private void transfer(ItemStackRequestSlotData source, ItemStackRequestSlotData destination, int count) {
        Preconditions.checkArgument(count > 0, "Nothing to move");
        // Taking from a result slot is not a plain move. The item comes from the screen's take,
        // and the result slot is never staged as emptied.
        if (this.screen instanceof ResultContainerScreen results && results.isResultSlot(type(source), source.getSlot())) {
            this.takeResult(results, source, destination, count);
            return;
        }
        this.put(destination, this.remove(source, count));
    }

    /**
     * Takes the result the screen makes, as quoted by a craft action or as it shows it; the take
     * writes the screen's own slots.
     */
    private void takeResult(ResultContainerScreen results, ItemStackRequestSlotData source, ItemStackRequestSlotData destination, int count) {
        ResultContainerScreen.ResultTake take;
        // A quote from an earlier craft action in this request wins over the item the slot shows;
        // without one, the shown item is taken.
        if (this.quote != null) {
            Preconditions.checkArgument(!this.quote.invalidCount().test(count), "The result cannot be taken that many times");
            take = this.quote.prepareTake().apply(count);
        } else {
            ItemStack shown = this.group(source).getItem(this.slot(source));
            Preconditions.checkArgument(!results.isInvalidResultCount(shown, count), "The result cannot be taken that many times");
            take = results.prepareTake(shown, count);
        }
        Preconditions.checkArgument(take != null, "The result cannot be taken");
        ItemStack existing = this.read(destination);
        // Only screens that allow merging put a result onto a non-empty destination. Even then,
        // put still requires a stackable stack and a fitting count.
        Preconditions.checkArgument(existing.isEmpty() || results.canMergeResult(), "The result does not go onto another stack");
        this.put(destination, take.item());
        // The take's slot writes, such as the ingredients it uses up, are deferred to the commit
        // with the other staged slots.
        this.stationWrites.add(take.writeSlots());
        this.afterCommit.add(take.afterCommit());
        this.touch(type(source), source.getSlot());
        // Cleared so that one quote serves one take; a later take in the same request goes back to
        // the shown item.
        this.quote = null;
    }

    private void swap(ItemStackRequestSlotData first, ItemStackRequestSlotData second) {
        ItemStack firstItem = this.read(first);
        ItemStack secondItem = this.read(second);
        // Each slot is checked against the item it will receive, and both checks run before either
        // slot is staged.
        this.requireWritable(first, secondItem);
        this.requireWritable(second, firstItem);
        this.stage(first, secondItem);
        this.stage(second, firstItem);
    }

    /**
     * Ingredients are used up by the take of the result they make.
     */
    private void consume(ItemStackRequestSlotData source, int count) {
        // Nothing is staged here. The ingredients are removed by the take's slot writes, so this
        // only checks the count against the staged contents and reports the slot.
        Preconditions.checkArgument(this.screen instanceof ResultContainerScreen results && results.isInputSlot(type(source)),
                "Only the ingredients of a result are used up");
        ItemStack item = this.read(source);
        Preconditions.checkArgument(count > 0 && count <= item.getCount(), "Not that many to use up");
        this.touch(type(source), source.getSlot());
    }

    /**
     * Stages the slot less the items and gives them.
     */
    private ItemStack remove(ItemStackRequestSlotData source, int count) {
        SlotGroup group = this.group(source);
        int slot = this.slot(source);
        ItemStack item = this.changes.read(group, slot);
        // A lectern's book is sent in its block entity data, with no stack network id.
        Preconditions.checkArgument(this.changes.hasChanges(group, slot) || group instanceof LecternBlockEntity
                || this.player.getInventoryManager().getNetIds().matches(item, source.getStackNetworkId()), "Stale stack network id");
        Preconditions.checkArgument(!item.isEmpty() && count > 0 && count <= item.getCount(), "Not that many in the slot");
        // Passing EMPTY rejects removal from a result or created-output slot, for example a drop
        // straight from a result.
        this.requireWritable(source, ItemStack.EMPTY);
        if (this.screen instanceof CloudLecternContainerScreen lectern && group == lectern.getLectern()) {
            // The reader takes the book: its window closes as the reader's, before the emptied lectern closes the others'.
            this.stationWrites.add(lectern::closeByReader);
        }
        // For example, a slot of 10 with a count of 3 is staged as 7, and a stack of 3 is given
        // back.
        this.stage(source, item.decreaseCount(count));
        return item.withCount(count);
    }

    /**
     * Stages the slot with the items added, onto a stack of their kind or into an empty slot.
     */
    private void put(ItemStackRequestSlotData destination, ItemStack item) {
        ItemStack existing = this.read(destination);
        Preconditions.checkArgument(existing.isEmpty() || existing.isStackableWith(item), "The slot holds other items");
        // For example, 60 already in the slot plus 4 moved in makes 64. That total is checked
        // against the item's max stack size, lowered to the slot's own limit where the group sets
        // one.
        int count = existing.isEmpty() ? item.getCount() : existing.getCount() + item.getCount();
        int max = CloudItemRegistry.get().requireComponent(item.getType(), ItemBehaviors.GET_MAX_STACK_SIZE).execute(item);
        if (this.group(destination) instanceof CloudSlotGroupBase group) {
            max = Math.min(max, group.getMaxStackSize(this.slot(destination)));
        }
        Preconditions.checkArgument(count <= max, "The slot does not hold that many");
        this.requireWritable(destination, item);
        // The stackable check has passed, so staging the incoming item with the total count keeps
        // the stack's kind.
        this.stage(destination, item.withCount(count));
    }

    private void requireWritable(ItemStackRequestSlotData target, ItemStack item) {
        ContainerSlotType slotType = type(target);
        // Created-output slots and a result screen's result slots never take items, not even in a
        // swap.
        Preconditions.checkArgument(slotType != ContainerSlotType.CREATED_OUTPUT
                && !(this.screen instanceof ResultContainerScreen results && results.isResultSlot(slotType, target.getSlot())),
                "Nothing is put into a result");
        Preconditions.checkArgument(!(this.screen instanceof CloudLoomContainerScreen loom && loom.rejectsInput(slotType, item))
                && !(this.screen instanceof CloudGrindstoneContainerScreen grindstone && grindstone.rejectsInput(slotType, item)),
                "The slot does not take the item");
    }

    private void stage(ItemStackRequestSlotData target, ItemStack item) {
        ContainerSlotType slotType = type(target);
        int uiSlot = target.getSlot();
        // Staged by inventory group and slot, with a callback that sets the screen's UI slot to
        // the item written there.
        this.changes.write(this.group(target), this.slot(target), item, written -> this.screen.setSlot(slotType, uiSlot, written));
        this.touch(slotType, uiSlot);
    }

    private ItemStack read(ItemStackRequestSlotData target) {
        return this.changes.read(this.group(target), this.slot(target));
    }

    private SlotGroup group(ItemStackRequestSlotData target) {
        return this.screen.resolveSlotGroup(type(target));
    }

    private int slot(ItemStackRequestSlotData target) {
        // The screen maps the client's UI slot in the named container to the slot index of the
        // group that holds it.
        return this.screen.resolveInventorySlot(type(target), target.getSlot());
    }

    private void touch(ContainerSlotType slotType, int uiSlot) {
        this.touched.computeIfAbsent(slotType, type -> new LinkedHashSet<>()).add(uiSlot);
    }

    private static ContainerSlotType type(ItemStackRequestSlotData target) {
        // A slot with no container name is a malformed request, so it is rejected with
        // IllegalArgumentException like the other checks.
        Preconditions.checkArgument(target != null && target.getContainerName() != null, "A slot names no container");
        return target.getContainerName().getContainer();
    }
}
