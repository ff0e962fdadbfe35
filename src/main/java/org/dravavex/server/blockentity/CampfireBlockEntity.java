/*
 * Holds up to four single-item ingredients cooking on a campfire block, with each slot's item,
 * remaining time, duration and pause flag kept in the shared data object. Progress is never
 * stored: it is derived as duration minus remaining time, and every write goes through
 * setProgress. Ingredients enter through addItem or setItem, which need a matching cooking recipe.
 * onUpdate then moves each lit slot forward one tick, or back two when unlit, and hands finished
 * slots to completeCooking, which fires a cook event and drops the result. Changes made from
 * outside go through syncSlotChange so the block is saved, rescheduled and resent to clients.
 */
package org.dravavex.server.blockentity;

import java.util.Objects;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.Campfire;
import org.dravavex.api.crafting.CookingRecipe;
import org.dravavex.api.event.block.BlockCookEvent;
import org.dravavex.api.event.block.CampfireStartEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.player.Player;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.server.blockentity.data.CloudCampfireData;
import org.dravavex.server.item.ItemStackNbtCodec;
import org.dravavex.server.registry.CloudRecipeRegistry;

public class CampfireBlockEntity extends BaseBlockEntity implements Campfire {

    private static final int SLOT_COUNT = 4;
    private static final int AVERAGE_CRACKLE_INTERVAL = 60;

    private final CloudCampfireData persistenceState;

    public CampfireBlockEntity(BlockEntityType<?> blockEntityType, Chunk chunk, Vector3i position) {
        // The state object is created before the super call so the base class and this field share
        // the same instance.
        CloudCampfireData state = new CloudCampfireData();
        super(blockEntityType, chunk, position, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudCampfireData data() {
        return this.persistenceState;
    }

    @Override
    protected void loadCustom(NbtMap nbtMap) {
        // Rebuilds each slot from the item and remaining time already in the data, because the
        // stored duration and pause keys are separate and progress depends on the duration.
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ItemStack item = ingredient(slot);
            int remaining = remaining(slot);
            clearSlot(slot);
            // The pause flag is read even for empty slots, and clearSlot does not reset it.
            data().getCookingPaused()[slot] = nbtMap.getBoolean(pausedKey(slot));
            if (item.isEmpty()) {
                continue;
            }
            CookingRecipe recipe = this.getLevel() == null ? null : this.findRecipe(item);
            // With no recipe, or no level to look one up, the remaining time (at least 1) stands
            // in for the duration.
            int fallbackDuration = recipe == null ? Math.max(1, remaining) : recipe.getCookingTime();
            int duration = Math.max(1, nbtMap.getInt(durationKey(slot), fallbackDuration));
            storeIngredient(slot, item);
            data().getDuration()[slot] = duration;
            // Example: duration 600 and remaining 200 give elapsed 400, which stores remaining 200
            // again; a remaining time of 700 is capped, so elapsed is 0.
            int elapsed = duration - Math.min(duration, remaining);
            setProgress(slot, elapsed);
        }
    }

    @Override
    protected void saveCustom(NbtMapBuilder builder) {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ItemStack item = ingredient(slot);
            if (item.isEmpty()) {
                continue;
            }
            builder.putInt(durationKey(slot), data().getDuration()[slot]);
            // The pause key is written only when true; on load a missing key reads as false.
            if (data().getCookingPaused()[slot]) {
                builder.putBoolean(pausedKey(slot), true);
            }
            builder.putCompound(itemKey(slot), ItemStackNbtCodec.serializeItem(item));
            builder.putInt(timeKey(slot), remaining(slot));
        }
    }

    @Override
    protected Set<String> customKeys() {
        // Only the duration and pause keys are listed; the item and time keys are not.
        return Set.of("ItemDuration1", "ItemDuration2", "ItemDuration3", "ItemDuration4",
                "ItemPaused1", "ItemPaused2", "ItemPaused3", "ItemPaused4");
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder builder) {
        super.saveCustomClient(builder);
        // Clients get only each item and its remaining time, not the duration or pause state.
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ItemStack item = ingredient(slot);
            if (item.isEmpty()) {
                continue;
            }
            builder.putCompound(itemKey(slot), ItemStackNbtCodec.serializeItem(item));
            builder.putInt(timeKey(slot), remaining(slot));
        }
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    public boolean onUpdate() {
        if (this.isClosed() || !isValid()) {
            return false;
        }

        super.onUpdate();
        boolean lit = isLit();
        // A crackle plays on about one lit update in sixty.
        if (lit && getLevel().getRandom().nextInt(AVERAGE_CRACKLE_INTERVAL) == 0) {
            getLevel().addLevelSoundEvent(this.getPosition(), SoundEvent.CAMPFIRE_CRACKLE);
        }

        boolean progressed = false;
        boolean changed = false;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            // Paused and empty slots neither advance nor cool down.
            if (ingredient(slot).isEmpty() || data().getCookingPaused()[slot]) {
                continue;
            }
            int oldProgress = progress(slot);
            if (!lit) {
                // Unlit slots lose two ticks per update and stop at 0; for example, progress 1
                // drops to 0.
                setProgress(slot, Math.max(0, oldProgress - 2));
            } else if (oldProgress < data().getDuration()[slot]) {
                setProgress(slot, progress(slot) + 1);
            }
            progressed |= progress(slot) != oldProgress;

            // The equality check also catches slots that were already at their duration, so a
            // completion refused by an event is retried on the next lit update.
            if (lit && progress(slot) == data().getDuration()[slot]) {
                changed |= completeCooking(slot);
                // Event listeners in completeCooking may remove the block or put out the fire, so
                // the loop stops before it touches the remaining slots.
                if (isClosed() || !isValid()) {
                    return false;
                }
                if (!isLit()) {
                    break;
                }
            }
        }

        if (progressed || changed) {
            this.setDirty();
        }
        if (changed) {
            this.queueClientUpdate();
        }
        // Returning true keeps the block updating while it burns or while any unlit slot is still
        // cooling.
        return lit || progressed;
    }

    @Override
    public void onBreak() {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ItemStack item = ingredient(slot);
            clearSlot(slot);
            dropItemOnBreak(item);
        }
    }

    public void ejectIngredients() {
        boolean ejected = false;
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            ItemStack item = ingredient(slot);
            if (item.isEmpty()) {
                continue;
            }
            clearSlot(slot);
            // Items drop from the block's centre, offset by half a block on each axis.
            this.getLevel().dropItem(this.getPosition().toFloat().add(0.5f, 0.5f, 0.5f), item);
            ejected = true;
        }
        // The block is marked dirty only when at least one slot held an item.
        if (ejected) {
            this.setDirty();
            this.queueClientUpdate();
        }
    }

    public int getSize() {
        return SLOT_COUNT;
    }

    @Override
    public ItemStack getItem(int index) {
        return ingredient(Objects.checkIndex(index, SLOT_COUNT));
    }

    @Override
    public void setItem(int index, ItemStack item) {
        index = Objects.checkIndex(index, SLOT_COUNT);
        if (item.isEmpty()) {
            clearSlot(index);
        } else {
            CookingRecipe recipe = findRecipe(item);
            // Only one-item stacks with a matching recipe are accepted; the new slot starts at
            // progress 0 with the recipe's cooking time.
            if (item.getCount() != 1 || recipe == null) {
                throw new IllegalArgumentException("Expected one campfire ingredient");
            }
            setIngredient(index, item, recipe.getCookingTime());
        }
        syncSlotChange();
    }

    public int getCookProgress(int slot) {
        return progress(Objects.checkIndex(slot, SLOT_COUNT));
    }

    public void setCookProgress(int slot, int ticks) {
        Objects.checkIndex(slot, SLOT_COUNT);
        // For an empty slot the duration is 0, so any value clamps to 0.
        setProgress(slot, Math.clamp(ticks, 0, data().getDuration()[slot]));
        syncSlotChange();
    }

    public int getCookDuration(int slot) {
        return data().getDuration()[Objects.checkIndex(slot, SLOT_COUNT)];
    }

    public void setCookDuration(int slot, int duration) {
        Objects.checkIndex(slot, SLOT_COUNT);
        if (duration < 1) {
            throw new IllegalArgumentException("Cooking time must be positive");
        }
        if (ingredient(slot).isEmpty()) {
            throw new IllegalStateException("Cooking slot is empty");
        }
        int progress = progress(slot);
        data().getDuration()[slot] = duration;
        // Elapsed ticks carry over but are capped. For example, progress 400 with a new duration
        // of 300 becomes 300, so the slot finishes on the next lit update.
        setProgress(slot, Math.min(progress, duration));
        syncSlotChange();
    }

    public boolean isCookingEnabled(int slot) {
        return !data().getCookingPaused()[Objects.checkIndex(slot, SLOT_COUNT)];
    }

    public void setCookingEnabled(int slot, boolean enabled) {
        slot = Objects.checkIndex(slot, SLOT_COUNT);
        boolean paused = !enabled;
        // Sync happens only when the flag actually changes.
        if (data().getCookingPaused()[slot] != paused) {
            data().getCookingPaused()[slot] = paused;
            syncSlotChange();
        }
    }

    public boolean addItem(ItemStack item) {
        return addItem(item, null);
    }

    public boolean addItem(ItemStack item, @Nullable Player player) {
        // Insertion is refused while the block holds liquid.
        if (this.isClosed() || !isValid() || item.isEmpty() || !getBlock().getLiquid().isEmpty()) {
            return false;
        }
        // The slot is chosen before the event fires, so below it is checked again to make sure it
        // is still empty.
        int slot = firstEmptySlot();
        if (slot < 0) {
            return false;
        }
        // Only one item of the stack is cooked; the caller's stack is not changed here.
        ItemStack ingredient = item.withCount(1);

        CookingRecipe recipe = findRecipe(ingredient);
        if (recipe == null) {
            return false;
        }

        CampfireStartEvent event = new CampfireStartEvent(getBlock(), ingredient, recipe);
        server.getEventManager().fire(event);
        // Listeners may have changed the world or the player's hand; re-check before inserting
        if (this.isClosed() || !isValid() || !getBlock().getLiquid().isEmpty() || !ingredient(slot).isEmpty()) {
            return false;
        }
        if (player != null && !player.getInventory().getSelectedItem().equals(item)) {
            return false;
        }

        // The cook time comes from the event, which may differ from the recipe's time.
        setIngredient(slot, ingredient, event.getTotalCookTime());
        syncSlotChange();
        return true;
    }

    private boolean completeCooking(int slot) {
        ItemStack ingredient = ingredient(slot);
        CookingRecipe recipe = findRecipe(ingredient);
        // If no recipe matches any more, the raw ingredient itself is dropped as the result.
        ItemStack result = ingredient;
        if (recipe != null) {
            BlockCookEvent event = new BlockCookEvent(getBlock(), ingredient, recipe.getResult(), recipe);
            server.getEventManager().fire(event);
            if (event.cancellation().isCancelled() ||
                this.isClosed() ||
                !this.isValid() ||
                !this.isLit() ||
                ingredient(slot) != ingredient ||
                data().getCookingPaused()[slot] ||
                progress(slot) < data().getDuration()[slot]) {
                // On refusal the slot keeps its item and progress untouched.
                return false;
            }
            result = event.getResult();
        }
        clearSlot(slot);
        if (!result.isEmpty()) {
            this.getLevel().dropItem(this.getPosition().toFloat().add(0.5f, 0.5f, 0.5f), result);
        }
        return true;
    }

    private int firstEmptySlot() {
        for (int slot = 0; slot < SLOT_COUNT; slot++) {
            if (ingredient(slot).isEmpty()) {
                return slot;
            }
        }
        // -1 means every slot is occupied.
        return -1;
    }

    private ItemStack ingredient(int slot) {
        ItemStack item = switch (slot) {
            case 0 -> data().getItem1();
            case 1 -> data().getItem2();
            case 2 -> data().getItem3();
            case 3 -> data().getItem4();
            default -> throw new IndexOutOfBoundsException(slot);
        };
        // Missing items read as ItemStack.EMPTY, so callers never see null.
        return Objects.requireNonNullElse(item, ItemStack.EMPTY);
    }

    private void storeIngredient(int slot, ItemStack item) {
        // Empty stacks are stored as null, which ingredient() turns back into EMPTY.
        ItemStack stored = item.isEmpty() ? null : item;
        switch (slot) {
            case 0 -> data().setItem1(stored);
            case 1 -> data().setItem2(stored);
            case 2 -> data().setItem3(stored);
            case 3 -> data().setItem4(stored);
            default -> throw new IndexOutOfBoundsException(slot);
        }
    }

    private int remaining(int slot) {
        Integer remaining = switch (slot) {
            case 0 -> data().getItemTime1();
            case 1 -> data().getItemTime2();
            case 2 -> data().getItemTime3();
            case 3 -> data().getItemTime4();
            default -> throw new IndexOutOfBoundsException(slot);
        };
        // A missing time reads as 0 and a negative one is raised to 0.
        return Math.max(0, Objects.requireNonNullElse(remaining, 0));
    }

    private int progress(int slot) {
        return data().getDuration()[slot] - remaining(slot);
    }

    private void setProgress(int slot, int progress) {
        // Empty slots store a null time instead of a number.
        Integer remaining = ingredient(slot).isEmpty() ? null : data().getDuration()[slot] - progress;
        switch (slot) {
            case 0 -> data().setItemTime1(remaining);
            case 1 -> data().setItemTime2(remaining);
            case 2 -> data().setItemTime3(remaining);
            case 3 -> data().setItemTime4(remaining);
            default -> throw new IndexOutOfBoundsException(slot);
        }
    }

    private void clearSlot(int slot) {
        // Resets the item, the duration to 0 and the time, but not the pause flag.
        setIngredient(slot, ItemStack.EMPTY, 0);
    }

    private void setIngredient(int slot, ItemStack item, int duration) {
        storeIngredient(slot, item);
        data().getDuration()[slot] = duration;
        setProgress(slot, 0);
    }

    private void syncSlotChange() {
        this.setDirty();
        this.scheduleUpdate();
        this.queueClientUpdate();
    }

    private boolean isLit() {
        // The fire counts as lit unless the block state is marked extinguished.
        return !getBlockState().ensureTrait(BlockTraits.IS_EXTINGUISHED);
    }

    private @Nullable CookingRecipe findRecipe(ItemStack item) {
        // Recipes are matched against this block's type id as well as the item.
        return CloudRecipeRegistry.get().matchCookingRecipe(item, getBlockState().getType().getId());
    }

    private static String itemKey(int slot) {
        // Slot indices are zero-based while the keys are numbered from 1, for example slot 0 gives
        // "Item1".
        return "Item" + (slot + 1);
    }

    private static String timeKey(int slot) {
        return "ItemTime" + (slot + 1);
    }

    private static String durationKey(int slot) {
        return "ItemDuration" + (slot + 1);
    }

    private static String pausedKey(int slot) {
        return "ItemPaused" + (slot + 1);
    }
}
