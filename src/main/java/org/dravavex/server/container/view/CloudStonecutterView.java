/*
 * Models a stonecutter screen tied to a block, backed by its own two-slot container: input and
 * result. The selected recipe and the result slot change together in updateSelection. Any real
 * change to the input clears both. Recipes are looked up in CloudRecipeRegistry from the current
 * input on each request, and finishCut writes the leftover input after a cut while keeping or
 * clearing the selection.
 */
package org.dravavex.server.container.view;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.crafting.StonecuttingRecipe;
import org.dravavex.api.inventory.view.BlockStonecutterView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.registry.CloudRecipeRegistry;

public class CloudStonecutterView extends CloudSlotGroupBase implements BlockStonecutterView {

    public static final int INPUT_SLOT = 0;
    public static final int RESULT_SLOT = 1;

    private final Block block;
    private @Nullable StonecuttingRecipe selectedRecipe;

    public CloudStonecutterView(Block block) {
        super(SlotGroupTypes.STONECUTTER, new CloudContainer(2));
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    public ItemStack getInput() {
        return this.getItem(INPUT_SLOT);
    }

    public void setInput(ItemStack item) {
        this.setItem(INPUT_SLOT, item);
    }

    public ItemStack getResult() {
        return this.getItem(RESULT_SLOT);
    }

    public List<StonecuttingRecipe> getRecipes() {
        // The registry is queried on every call, and the matches are copied into an unmodifiable
        // list.
        return List.copyOf(CloudRecipeRegistry.get().getStonecuttingRecipes(this.getInput()));
    }

    public @Nullable StonecuttingRecipe getSelectedRecipe() {
        return this.selectedRecipe;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        if (slot == RESULT_SLOT) {
            throw new IllegalArgumentException("Cannot modify a stonecutter result directly");
        }

        ItemStack previous = this.getItem(slot);
        super.setItem(slot, item);

        // A changed input means the old selection may no longer apply, so the recipe and result
        // are both cleared.
        if (!previous.equals(this.getItem(slot))) {
            this.updateSelection(null, ItemStack.EMPTY);
        }
    }

    /**
     * Writes the leftover input through super so that setItem's clearing does not run first. For
     * example, cutting the last item leaves remaining empty and the selection is cleared.
     * Otherwise the given recipe and result stay selected.
     */
    public void finishCut(ItemStack remaining, StonecuttingRecipe recipe, ItemStack result) {
        super.setItem(INPUT_SLOT, remaining);

        if (remaining.isEmpty()) {
            this.updateSelection(null, ItemStack.EMPTY);
        } else {
            this.updateSelection(recipe, result);
        }
    }

    /**
     * Public and written through super, so callers may set any result stack without the
     * result-slot check. A null recipe is allowed, and this class uses it together with an empty
     * result.
     */
    public void updateSelection(@Nullable StonecuttingRecipe recipe, ItemStack result) {
        this.selectedRecipe = recipe;
        super.setItem(RESULT_SLOT, result);
    }
}
