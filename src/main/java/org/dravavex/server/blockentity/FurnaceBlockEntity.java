/*
 * Three-slot furnace whose onUpdate tick counts down burn time and runs tickCooking. That step may
 * ignite fuel, advance cook progress and finish a smelt, and the tick then swaps the block between
 * lit and unlit types. Changed values are broadcast to container listeners as property 0 (cook
 * progress scaled to the standard cook time), 1 (burn time) and 2 (burn duration). Burn and cook
 * times live in the CloudFurnaceData shared with the base class, while cook duration, active
 * recipe, recipe counts and imported experience are fields here, persisted by loadCustom and
 * saveCustom. FurnaceStorage reports every slot change back to its owner. Because event listeners
 * can alter the furnace, each fired event is followed by a recheck of closed, valid and ingredient
 * state.
 */
package org.dravavex.server.blockentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockType;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.Furnace;
import org.dravavex.api.event.inventory.FurnaceBurnEvent;
import org.dravavex.api.event.inventory.FurnaceExtractEvent;
import org.dravavex.api.event.inventory.FurnaceSmeltEvent;
import org.dravavex.api.event.inventory.FurnaceStartSmeltEvent;
import org.dravavex.api.inventory.ItemContainer;
import org.dravavex.api.inventory.view.BlockFurnaceView;
import org.dravavex.api.inventory.view.SlotGroupType;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemBehaviors;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;
import org.dravavex.api.util.Identifier;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.server.blockentity.data.CloudFurnaceData;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.container.ContainerListener;
import org.dravavex.server.crafting.CloudCookingRecipe;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudItemRegistry;
import org.dravavex.server.registry.CloudRecipeRegistry;

public class FurnaceBlockEntity extends ContainerBlockEntity implements Furnace {

    /**
     * The ingredient to be smelted.
     */
    public static final int INGREDIENT_SLOT = 0;
    /**
     * The item being burned as fuel.
     */
    public static final int FUEL_SLOT = 1;
    /**
     * The produced result.
     */
    public static final int RESULT_SLOT = 2;

    /**
     * Bound for nextInt, so while burning the ambient sound plays on average once every 60 ticks.
     */
    private static final int AVERAGE_AMBIENT_SOUND_INTERVAL = 60;

    /**
     * The same CloudFurnaceData instance handed to the super constructor, kept with its concrete
     * type so data() needs no cast.
     */
    private final CloudFurnaceData persistenceState;
    /**
     * Completed smelts per recipe id; takeExperience turns them into experience and then clears
     * them.
     */
    private final Map<Identifier, Integer> recipesUsed = new HashMap<>();
    /**
     * Total ticks for the current cook; 0 means not yet fixed, and getCookDuration then falls back
     * to the recipe or standard time.
     */
    private int cookDuration;
    /**
     * Experience loaded from StoredXPInt, added on top of recipe rewards when experience is taken.
     */
    private int importedExperience;
    private @Nullable Identifier activeRecipe;
    /**
     * Last recipe match, cached against the exact ingredient instance.
     */
    private @Nullable RecipeLookup recipeLookup;

    /**
     * The constructor chain creates storage and state once so the same objects can be passed to
     * super and then wired together.
     */
    public FurnaceBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new FurnaceStorage());
    }

    private FurnaceBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, FurnaceStorage storage) {
        this(type, chunk, position, storage, new CloudFurnaceData());
    }

    private FurnaceBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position,
                               FurnaceStorage storage, CloudFurnaceData state) {
        super(type, chunk, position, state);
        this.persistenceState = state;
        // The owner is set only after super returns; until then FurnaceStorage.onSlotChange skips
        // its dirty and update callbacks.
        data().setItems(storage);
        storage.owner = this;
    }

    @Override
    protected CloudFurnaceData data() {
        return this.persistenceState;
    }

    @Override
    protected ItemContainer items() {
        return data().getItems();
    }

    @Override
    public SlotGroupType<BlockFurnaceView> getSlotGroupType() {
        return SlotGroupTypes.FURNACE;
    }

    @Override
    public Furnace getBlockEntity() {
        return this;
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        data().setBurnTime(readTicks(tag, "BurnTime"));
        // Duration is never loaded below burn time: BurnTime 300 with BurnDuration 100 loads a
        // duration of 300.
        data().setBurnDuration(Math.max(data().getBurnTime(), readTicks(tag, "BurnDuration")));
        cookDuration = readTicks(tag, "CookDuration");
        data().setCookTime(readTicks(tag, "CookTime"));
        String recipe = tag.getString("ActiveRecipe", "");
        // A missing or empty ActiveRecipe means no cook is in progress.
        activeRecipe = recipe.isEmpty() ? null : Identifier.parse(recipe);
        importedExperience = readTicks(tag, "StoredXPInt");

        // Only positive Integer counts are kept; other value types and zero or negative counts are
        // dropped.
        recipesUsed.clear();
        tag.getCompound("RecipesUsed").forEach((id, value) -> {
            if (value instanceof Integer count && count > 0) {
                recipesUsed.put(Identifier.parse(id), count);
            }
        });
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        writeTicks(tag, "BurnTime", data().getBurnTime());
        writeTicks(tag, "BurnDuration", data().getBurnDuration());
        writeTicks(tag, "CookTime", data().getCookTime());
        tag.putInt("CookDuration", cookDuration);
        tag.putInt("StoredXPInt", importedExperience);

        NbtMapBuilder recipes = NbtMap.builder();
        recipesUsed.forEach((id, count) -> recipes.putInt(id.toString(), count));
        tag.putCompound("RecipesUsed", recipes.build());

        // Any ActiveRecipe already in the builder is removed, so the key is present only while a
        // recipe is active.
        tag.remove("ActiveRecipe");
        if (activeRecipe != null) {
            tag.putString("ActiveRecipe", activeRecipe.toString());
        }
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        super.saveCustomClient(tag);

        String name = this.getCustomName();
        if (name != null) {
            tag.putString("CustomName", name);
        }
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    public void applyPlacementItem(ItemStack item) {
        // Only a non-empty custom name is copied from the placed item.
        String name = item.get(ItemDataComponents.CUSTOM_NAME);
        if (name != null && !name.isEmpty()) {
            this.setCustomName(name);
            setDirty();
        }
    }

    @Override
    public void close() {
        if (!isClosed()) {
            // Iterates over a copy so the listener list may change while players close their
            // inventories.
            for (ContainerListener listener : List.copyOf(getContainer().getListeners())) {
                if (listener instanceof CloudPlayer player) {
                    player.closeInventory();
                }
            }

            super.close();
        }
    }

    @Override
    public void onBreak() {
        // Every slot is dropped, then all stored experience is dropped as an orb at the furnace.
        for (ItemStack content : getContainer().getContents()) {
            dropItemOnBreak(content);
        }

        getLevel().dropExpOrb(getPosition(), takeExperience());
    }

    @Override
    public boolean onUpdate() {
        // Returns false once closed or invalid; otherwise the result at the end is true while fuel
        // is burning or cook progress remains.
        if (isClosed() || !isValid()) {
            return false;
        }

        super.onUpdate();

        // Snapshot taken before ticking so that only changed values cause setDirty and are sent.
        int previousBurnTime = data().getBurnTime();
        int previousBurnDuration = data().getBurnDuration();
        int previousCookTime = data().getCookTime();
        int previousCookDuration = cookDuration;

        // Burn time drops before cooking, so a furnace with 1 tick left reaches 0 and tickCooking
        // can ignite new fuel in the same tick.
        if (data().getBurnTime() > 0) {
            data().setBurnTime(data().getBurnTime() - 1);
        }

        this.tickCooking();
        // Event listeners fired inside tickCooking may have closed or invalidated the furnace.
        if (isClosed() || !isValid()) {
            return false;
        }

        this.updateLitState();

        if (data().getBurnTime() > 0 && getLevel().getRandom().nextInt(AVERAGE_AMBIENT_SOUND_INTERVAL) == 0) {
            getLevel().addLevelSoundEvent(getPosition(), this.getAmbientSound());
        }

        if (data().getBurnTime() != previousBurnTime || data().getBurnDuration() != previousBurnDuration
                || data().getCookTime() != previousCookTime || cookDuration != previousCookDuration) {
            setDirty();
            // The old cook value is converted with the old duration so it compares with the new
            // one in display units.
            sendProgressChanges(previousBurnTime, previousBurnDuration, displayCookTime(previousCookTime, previousCookDuration));
        }

        return data().getBurnTime() > 0 || data().getCookTime() > 0;
    }

    @Override
    public ItemStack getSmelting() {
        return this.getItem(INGREDIENT_SLOT);
    }

    @Override
    public void setSmelting(ItemStack item) {
        setItem(INGREDIENT_SLOT, item);
    }

    @Override
    public ItemStack getFuel() {
        return this.getItem(FUEL_SLOT);
    }

    @Override
    public void setFuel(ItemStack item) {
        setItem(FUEL_SLOT, item);
    }

    @Override
    public ItemStack getResult() {
        return this.getItem(RESULT_SLOT);
    }

    @Override
    public void setResult(ItemStack item) {
        setItem(RESULT_SLOT, item);
    }

    @Override
    public int getCookProgress() {
        return data().getCookTime();
    }

    @Override
    public void setCookProgress(int ticks) {
        // Duration is fixed first so the clamp and the display use it: with a 200-tick recipe,
        // setCookProgress(250) stores 200.
        this.cookDuration = getCookDuration();
        data().setCookTime(Math.clamp(ticks, 0, cookDuration));
        setDirty();
        scheduleUpdate();
        broadcastData(0, displayCookTime(data().getCookTime(), cookDuration));
    }

    @Override
    public int getCookDuration() {
        if (cookDuration > 0) {
            return cookDuration;
        }
        CloudCookingRecipe recipe = findRecipe(this.getSmelting());
        return recipe == null ? standardCookTime() : recipe.getCookingTime();
    }

    @Override
    public int getBurnProgress() {
        return data().getBurnTime();
    }

    @Override
    public void setBurnProgress(int ticks) {
        // Negative ticks become 0, and a burn time above the duration raises the duration to
        // match.
        data().setBurnTime(Math.max(0, ticks));
        if (data().getBurnTime() > data().getBurnDuration()) {
            setBurnDuration(data().getBurnTime());
        }
        setDirty();
        scheduleUpdate();
        broadcastData(1, data().getBurnTime());
    }

    @Override
    public int getBurnDuration() {
        return data().getBurnDuration();
    }

    @Override
    public void setBurnDuration(int ticks) {
        // Keeps the invariant that duration is never below the current burn time.
        data().setBurnDuration(Math.max(data().getBurnTime(), ticks));
        setDirty();
        broadcastData(2, data().getBurnDuration());
    }

    public boolean acceptsFuel(ItemStack item) {
        // An empty bucket is accepted only one at a time, since finishCooking replaces it with a
        // single water bucket.
        if (isEmptyBucket(item)) {
            return item.getCount() == 1;
        }
        // An empty stack is accepted so the fuel slot can be cleared.
        return item.isEmpty() || fuelTicks(item) > 0;
    }

    @Override
    public boolean blocksInsertionFrom(int slot, Direction side, ItemStack item) {
        // From above only the ingredient slot takes items, from below nothing, and from the sides
        // only the fuel slot with accepted fuel.
        return switch (side) {
            case UP -> slot != INGREDIENT_SLOT;
            case DOWN -> true;
            default -> slot != FUEL_SLOT || !acceptsFuel(item);
        };
    }

    @Override
    public boolean blocksExtractionBelow(int slot) {
        // Below, the fuel slot gives up only an empty or water bucket, the result slot always
        // gives items up, and the ingredient slot never does.
        return switch (slot) {
            case FUEL_SLOT -> {
                ItemStack fuel = getFuel();
                yield !isEmptyBucket(fuel) && fuel.getType() != ItemTypes.WATER_BUCKET;
            }
            case RESULT_SLOT -> false;
            default -> true;
        };
    }

    public void extract(Player player, ItemStack taken) {
        // Stored experience is taken and cleared before the event, whose listeners may change the
        // amount dropped at the player.
        FurnaceExtractEvent event = new FurnaceExtractEvent(player, getBlock(), taken, takeExperience());
        server.getEventManager().fire(event);
        getLevel().dropExpOrb(player.getPosition(), event.getExpToDrop());
    }

    public void sendProgress(ContainerListener listener) {
        listener.onInventoryDataChange(getContainer(), 2, data().getBurnDuration());
        listener.onInventoryDataChange(getContainer(), 1, data().getBurnTime());
        listener.onInventoryDataChange(getContainer(), 0,
                displayCookTime(data().getCookTime(), cookDuration));
    }

    /**
     * Base for fuel scaling and cook display; subclasses can override it.
     */
    protected int standardCookTime() {
        return 200;
    }

    protected SoundEvent getAmbientSound() {
        return SoundEvent.FURNACE_USE;
    }

    protected BlockType getUnlitType() {
        return BlockTypes.FURNACE;
    }

    protected BlockType getLitType() {
        return BlockTypes.LIT_FURNACE;
    }

    /**
     * No recipe, or no room for its result, resets progress, and a different recipe from the
     * active one resets it before going on. Without burn time it tries to ignite. When still
     * unlit, cook time decays by 2 per tick, e.g. 5, 3, 1, 0, then resets.
     */
    private void tickCooking() {
        ItemStack ingredient = getSmelting();
        CloudCookingRecipe recipe = findRecipe(ingredient);
        if (recipe == null || isOutputBlocked(recipe.getResult())) {
            resetCooking();
            return;
        }

        if (activeRecipe != null && !activeRecipe.equals(recipe.getId())) {
            resetCooking();
        }

        if (data().getBurnTime() == 0) {
            ignite();
            // Ignition fires an event, so cooking is skipped this tick if the furnace, ingredient
            // or result room changed.
            if (isClosed() || !isValid() || !ingredient.equals(getSmelting()) || isOutputBlocked(recipe.getResult())) {
                return;
            }
        }

        if (data().getBurnTime() > 0) {
            cook(recipe, ingredient);
        } else {
            data().setCookTime(Math.max(0, data().getCookTime() - 2));
            if (data().getCookTime() == 0) {
                resetCooking();
            }
        }
    }

    private void ignite() {
        ItemStack fuel = getFuel();
        // Fuel durations are given for the default cook time of 200 ticks
        int ticks = (int) ((long) fuelTicks(fuel) * standardCookTime() / 200L);
        if (ticks <= 0) {
            return;
        }

        FurnaceBurnEvent event = new FurnaceBurnEvent(getBlock(), fuel, ticks);
        server.getEventManager().fire(event);
        // Ignition is abandoned if the event is cancelled or yields no burn, or if the furnace or
        // the fuel slot changed during it.
        if (event.cancellation().isCancelled() || !event.isBurning() || event.getBurnTime() <= 0
                || isClosed() || !isValid() || !fuel.equals(getFuel())) {
            return;
        }

        data().setBurnTime(event.getBurnTime());
        data().setBurnDuration(data().getBurnTime());
        // A lava bucket leaves an empty bucket; any other fuel loses one item.
        if (event.willConsumeFuel()) {
            setFuel(fuel.getType() == ItemTypes.LAVA_BUCKET ? ItemStack.from(ItemTypes.BUCKET) : fuel.decreaseCount());
        }
    }

    private void cook(CloudCookingRecipe recipe, ItemStack ingredient) {
        // A fresh cook fires the start event, whose total cook time becomes the duration. A cook
        // resumed with no duration, e.g. loaded without CookDuration, uses the recipe time.
        if (data().getCookTime() == 0) {
            FurnaceStartSmeltEvent event = new FurnaceStartSmeltEvent(
                    getBlock(), ingredient.withCount(recipe.getInputCount()), recipe);
            server.getEventManager().fire(event);
            if (isClosed() || !isValid() || !ingredient.equals(getSmelting()) || isOutputBlocked(recipe.getResult())) {
                return;
            }
            cookDuration = event.getTotalCookTime();
        } else if (cookDuration == 0) {
            cookDuration = recipe.getCookingTime();
        }

        activeRecipe = recipe.getId();
        // With a duration of 200, the smelt completes on the 200th cooking tick.
        data().setCookTime(data().getCookTime() + 1);
        if (data().getCookTime() >= cookDuration) {
            finishCooking(recipe, ingredient);
            // Progress resets even when the smelt event was cancelled, so the cook starts again
            // from zero.
            resetCooking();
        }
    }

    private void finishCooking(CloudCookingRecipe recipe, ItemStack ingredient) {
        FurnaceSmeltEvent event = new FurnaceSmeltEvent(getBlock(),
                ingredient.withCount(recipe.getInputCount()), recipe.getResult(), recipe);
        server.getEventManager().fire(event);
        if (event.cancellation().isCancelled() || isClosed() || !isValid()
                || !ingredient.equals(getSmelting()) || isOutputBlocked(event.getResult())) {
            return;
        }

        ItemStack result = event.getResult();
        if (!result.isEmpty()) {
            ItemStack existing = getResult();
            // The event's result, which may differ from the recipe's, is merged into the result
            // slot.
            setResult(existing.isEmpty() ? result : existing.increaseCount(result.getCount()));
        }
        // Smelting a wet sponge fills an empty bucket sitting in the fuel slot.
        if (ingredient.getType() == ItemTypes.WET_SPONGE && isEmptyBucket(getFuel())) {
            setFuel(ItemStack.from(ItemTypes.WATER_BUCKET));
        }
        setSmelting(ingredient.decreaseCount(recipe.getInputCount()));
        recipesUsed.merge(recipe.getId(), 1, Integer::sum);
        setDirty();
    }

    /**
     * An empty result never blocks, and a non-stackable existing item does. Otherwise room is
     * min(item max, container max) minus the existing count: with max 64 and 60 present, a result
     * of 5 is blocked.
     */
    private boolean isOutputBlocked(ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }

        ItemStack existing = getResult();
        if (!existing.isEmpty() && !existing.isStackableWith(result)) {
            return true;
        }

        int itemLimit = CloudItemRegistry.get()
                .requireComponent(result.getType(), ItemBehaviors.GET_MAX_STACK_SIZE).execute(result);
        int slotLimit = Math.min(itemLimit, getContainer().getMaxStackSize());
        return result.getCount() > slotLimit - existing.getCount();
    }

    private void resetCooking() {
        data().setCookTime(0);
        cookDuration = 0;
        activeRecipe = null;
    }

    private @Nullable CloudCookingRecipe findRecipe(ItemStack ingredient) {
        // Compared by reference, so a new but equal ItemStack instance triggers a fresh lookup.
        if (recipeLookup == null || recipeLookup.ingredient() != ingredient) {
            recipeLookup = new RecipeLookup(ingredient,
                    CloudRecipeRegistry.get().matchCookingRecipe(ingredient, getUnlitType().getId()));
        }
        return recipeLookup.recipe();
    }

    private record RecipeLookup(ItemStack ingredient, @Nullable CloudCookingRecipe recipe) {
    }

    private void updateLitState() {
        BlockState current = this.getBlockState();
        BlockType target = data().getBurnTime() > 0 ? getLitType() : getUnlitType();
        if (current.getType() != target) {
            // copyTraits carries the current block's traits over to the swapped type.
            getLevel().setBlockState(getPosition(), target.getDefaultState().copyTraits(current), true);
        }
    }

    /**
     * Each recipe adds count times its experience: the whole part always, and the fraction as the
     * chance of one more. For example, 3 smelts at 0.35 give 1.05, so 1 with a 5% chance of 2. Ids
     * that no longer resolve to cooking recipes are skipped. The total is capped at
     * Integer.MAX_VALUE.
     */
    private int takeExperience() {
        if (recipesUsed.isEmpty() && importedExperience == 0) {
            return 0;
        }

        long experience = importedExperience;
        CloudRecipeRegistry registry = CloudRecipeRegistry.get();
        for (Map.Entry<Identifier, Integer> entry : recipesUsed.entrySet()) {
            if (!(registry.getRecipe(entry.getKey()) instanceof CloudCookingRecipe recipe)) {
                continue;
            }
            double reward = (double) entry.getValue() * recipe.getExperience();
            int whole = (int) reward;
            experience += whole;
            // If the cast saturated at Integer.MAX_VALUE, no fractional bonus is rolled.
            if (whole < Integer.MAX_VALUE && reward > whole && getLevel().getRandom().nextDouble() < reward - whole) {
                experience++;
            }
        }

        recipesUsed.clear();
        importedExperience = 0;
        setDirty();
        return (int) Math.min(experience, Integer.MAX_VALUE);
    }

    private int displayCookTime(int progress, int duration) {
        // Scales progress to the standard cook time: 50 of 100 with standard 200 shows 100; a zero
        // duration shows 0.
        return duration > 0 ? (int) ((long) progress * standardCookTime() / duration) : 0;
    }

    private void sendProgressChanges(int burnTime, int burnDuration, int cookTime) {
        if (data().getBurnDuration() != burnDuration) {
            broadcastData(2, data().getBurnDuration());
        }
        if (data().getBurnTime() != burnTime) {
            broadcastData(1, data().getBurnTime());
        }
        int display = displayCookTime(data().getCookTime(), cookDuration);
        if (display != cookTime) {
            broadcastData(0, display);
        }
    }

    private void broadcastData(int property, int value) {
        for (ContainerListener listener : getContainer().getListeners()) {
            listener.onInventoryDataChange(getContainer(), property, value);
        }
    }

    private static int fuelTicks(ItemStack fuel) {
        // An empty stack gives 0; otherwise the item type's FUEL_DURATION component is required.
        return fuel.isEmpty() ? 0 : CloudItemRegistry.get()
                .requireComponent(fuel.getType(), ItemBehaviors.FUEL_DURATION).get();
    }

    private static boolean isEmptyBucket(ItemStack item) {
        return item.getType() == ItemTypes.BUCKET;
    }

    private static int readTicks(NbtMap tag, String name) {
        // Accepts any Number, so both short and int values load; missing or non-numeric values
        // give 0 and negatives are clamped to 0.
        return tag.get(name) instanceof Number value ? Math.max(0, value.intValue()) : 0;
    }

    private static void writeTicks(NbtMapBuilder tag, String name, int ticks) {
        // Values that fit are written as short, and larger ones as int.
        if (ticks <= Short.MAX_VALUE) {
            tag.putShort(name, (short) ticks);
        } else {
            tag.putInt(name, ticks);
        }
    }

    private static class FurnaceStorage extends CloudContainer {

        private @Nullable FurnaceBlockEntity owner;

        private FurnaceStorage() {
            super(3);
        }

        @Override
        protected void onSlotChange(int index, ItemStack old) {
            // The owner is null during construction, and a closed furnace is no longer marked
            // dirty or scheduled.
            if (owner != null && !owner.isClosed()) {
                owner.setDirty();
                owner.scheduleUpdate();
            }
            super.onSlotChange(index, old);
        }
    }
}
