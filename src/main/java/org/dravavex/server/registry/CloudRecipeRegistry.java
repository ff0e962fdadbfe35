/*
 * Loads the bundled recipe file once, on the first get(), after making sure the item registry
 * exists, and indexes the recipes four ways: all of them by id, stonecutting ones by network id
 * and by input type, and cooking ones by block id and then input type. The constructor adds the
 * file's cooking entries, then the charcoal recipes, then the stonecutting entries, each through
 * add, which refuses a repeated id. After construction the lookups only read these maps, and
 * sendRecipes sends just the stonecutting recipes, in network id order.
 */
package org.dravavex.server.registry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import lombok.extern.log4j.Log4j2;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.crafting.Recipe;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemType;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.registry.RecipeRegistry;
import org.dravavex.api.registry.RegistryException;
import org.dravavex.api.util.Identifier;
import org.dravavex.protocol.bedrock.data.inventory.crafting.CraftingRecipeData;
import org.dravavex.protocol.bedrock.packet.CraftingDataPacket;
import org.dravavex.server.ServerJson;
import org.dravavex.server.crafting.CloudCookingRecipe;
import org.dravavex.server.crafting.CloudStonecuttingRecipe;
import org.dravavex.server.item.ItemStackPacketCodec;
import org.dravavex.server.player.CloudPlayer;

/**
 * The cooking and stonecutting recipes of {@code data/recipes.json}, with logs cooked to charcoal
 * in a furnace. A cooking recipe takes its cook time from the block it cooks in and its experience
 * from its result, both as {@link VanillaCookingData} gives them.
 */
@Log4j2
public final class CloudRecipeRegistry implements RecipeRegistry {

    private static final String RESOURCE = "data/recipes.json";

    private static @Nullable CloudRecipeRegistry instance;

    /**
     * The only blocks that may cook; addCooking refuses any other block id, so a file entry naming
     * one fails the whole load. Smoker and blast furnace share one time, as do the two campfires.
     */
    private final Map<Identifier, Integer> cookTicks = Map.of(
            BlockTypes.FURNACE.getId(), VanillaCookingData.FURNACE_COOK_TICKS,
            BlockTypes.SMOKER.getId(), VanillaCookingData.FAST_COOK_TICKS,
            BlockTypes.BLAST_FURNACE.getId(), VanillaCookingData.FAST_COOK_TICKS,
            BlockTypes.CAMPFIRE.getId(), VanillaCookingData.CAMPFIRE_COOK_TICKS,
            BlockTypes.SOUL_CAMPFIRE.getId(), VanillaCookingData.CAMPFIRE_COOK_TICKS);

    /**
     * Insertion order is kept: the file's cooking entries, then charcoal, then stonecutting. Every
     * recipe enters here through add.
     */
    private final Map<Identifier, Recipe> recipes = new LinkedHashMap<>();
    /**
     * Sorted by network id, so sendRecipes emits ids in ascending order; each stonecutting entry
     * adds exactly one, so the ids run 1, 2, 3 with no gaps.
     */
    private final Map<Integer, CloudStonecuttingRecipe> byNetId = new TreeMap<>();
    /**
     * The inner maps are IdentityHashMaps, so item types match by reference. A second recipe for
     * the same block and input would carry the same id, which add refuses first.
     */
    private final Map<Identifier, Map<ItemType, CloudCookingRecipe>> cooking = new HashMap<>();
    /**
     * Each list keeps file order, so the recipes for one input come back in the order the file
     * gives them.
     */
    private final Map<ItemType, List<CloudStonecuttingRecipe>> stonecutting = new IdentityHashMap<>();

    private CloudRecipeRegistry() {
        RecipeData data;
        // try-with-resources closes the stream after parsing; getOrAssertResource throws when the
        // file is missing from the classpath.
        try (var input = RegistryUtils.getOrAssertResource(RESOURCE)) {
            // A JSON body of null reads as a null record; requireNonNull turns that into an
            // exception, which the catch below wraps with the file name.
            data = Objects.requireNonNull(ServerJson.MAPPER.readValue(input, RecipeData.class), RESOURCE);
        } catch (IOException | RuntimeException failure) {
            throw new RegistryException("Unable to load " + RESOURCE, failure);
        }
        // Each entry yields one recipe per listed block, so an entry naming furnace and smoker
        // gives two recipes.
        for (CookingEntry entry : data.cooking()) {
            for (String block : entry.blocks()) {
                addCooking(item(entry.input()), item(entry.output()), Identifier.parse(block));
            }
        }
        // Charcoal recipes come after the file's cooking entries, so a file entry cooking the same
        // log in the furnace gets the same id and makes add throw.
        for (ItemType log : VanillaCookingData.charcoalInputs()) {
            addCooking(log, ItemTypes.CHARCOAL, BlockTypes.FURNACE.getId());
        }
        for (StonecuttingEntry entry : data.stonecutting()) {
            ItemType input = item(entry.input());
            ItemType output = item(entry.output());
            // Network ids count from 1 in the order of the file.
            var recipe = new CloudStonecuttingRecipe(
                    Identifier.parse("stonecutter_" + output.getId().getName() + "_from_" + input.getId().getName()),
                    this.byNetId.size() + 1, ItemStack.from(input), ItemStack.from(output, entry.count() == null ? 1 : entry.count()));
            // add runs before indexing, so a duplicate id throws before the recipe reaches byNetId
            // or stonecutting.
            add(recipe);
            this.byNetId.put(recipe.getNetId(), recipe);
            this.stonecutting.computeIfAbsent(input, type -> new ArrayList<>()).add(recipe);
        }
        log.info("Recipe registry built: {} recipes", this.recipes.size());
    }

    /**
     * The registry of this process, made on the first call, after the item registry.
     */
    public static synchronized CloudRecipeRegistry get() {
        // The item registry is built first because item() resolves every id through it;
        // synchronized keeps concurrent first calls from building two registries.
        if (instance == null) {
            CloudItemRegistry.get();
            instance = new CloudRecipeRegistry();
        }
        return instance;
    }

    public @Nullable Recipe getRecipe(Identifier id) {
        return this.recipes.get(id);
    }

    public @Nullable Recipe getRecipeFromNetId(int netId) {
        return this.byNetId.get(netId);
    }

    /**
     * Tells the player's client the recipes it chooses by network id: those of the stonecutter.
     */
    public void sendRecipes(CloudPlayer player) {
        CraftingDataPacket packet = new CraftingDataPacket();
        // Each recipe goes out with one input stack, one result stack, the tag "stonecutter" and
        // its network id, the same id getRecipeFromNetId answers to.
        this.byNetId.forEach((netId, recipe) -> packet.getCraftingData().add(new CraftingRecipeData(recipe.getId().toString(),
                List.of(ItemStackPacketCodec.toNetwork(recipe.getInput())), List.of(ItemStackPacketCodec.toNetwork(recipe.getResult())),
                "stonecutter", netId)));
        player.sendPacket(packet);
    }

    /**
     * The recipe cooking the item in the block of the given type; null when there is none.
     */
    public @Nullable CloudCookingRecipe matchCookingRecipe(ItemStack item, Identifier blockId) {
        // An empty stack gives null; a block with no cooking recipes falls back to an empty map
        // and so also gives null.
        return item.isEmpty() ? null : this.cooking.getOrDefault(blockId, Map.of()).get(item.getType());
    }

    public List<CloudStonecuttingRecipe> getStonecuttingRecipes(ItemStack input) {
        // The view keeps callers from changing the list held in the index; an empty stack or an
        // input without recipes gives an empty list.
        return input.isEmpty() ? List.of() : Collections.unmodifiableList(this.stonecutting.getOrDefault(input.getType(), List.of()));
    }

    public boolean matchesStonecuttingInput(CloudStonecuttingRecipe recipe, ItemStack input) {
        // Only the type is compared, by reference; count and any other stack data are ignored.
        return !input.isEmpty() && input.getType() == recipe.getInput().getType();
    }

    private void addCooking(ItemType input, ItemType output, Identifier block) {
        Integer ticks = this.cookTicks.get(block);
        if (ticks == null) {
            throw new RegistryException("No cooking block " + block + " in " + RESOURCE);
        }
        // The id joins the block name and the input name, so a furnace cooking oak_log gives
        // furnace_oak_log. Experience depends only on the output.
        var recipe = new CloudCookingRecipe(Identifier.parse(block.getName() + "_" + input.getId().getName()), block,
                ItemStack.from(input), ItemStack.from(output), ticks, VanillaCookingData.experience(output));
        add(recipe);
        this.cooking.computeIfAbsent(block, id -> new IdentityHashMap<>()).put(input, recipe);
    }

    private void add(Recipe recipe) {
        // putIfAbsent keeps the first recipe with an id; the second makes the load fail.
        if (this.recipes.putIfAbsent(recipe.getId(), recipe) != null) {
            throw new RegistryException("Duplicate recipe " + recipe.getId() + " in " + RESOURCE);
        }
    }

    private static ItemType item(String id) {
        // An id the item registry does not know stops the whole load with the offending id in the
        // message.
        return CloudItemRegistry.get().getType(Identifier.parse(id))
                .orElseThrow(() -> new RegistryException("Unknown item " + id + " in " + RESOURCE));
    }

    private record RecipeData(List<CookingEntry> cooking, List<StonecuttingEntry> stonecutting) {
    }

    private record CookingEntry(String input, String output, List<String> blocks) {
    }

    /**
     * {@code count} is the number of results, 1 when absent.
     */
    private record StonecuttingEntry(String input, String output, @Nullable Integer count) {
    }
}
