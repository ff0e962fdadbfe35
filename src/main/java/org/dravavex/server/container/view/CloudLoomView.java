/*
 * Models a loom screen tied to a block, backed by its own four-slot container: banner, dye,
 * pattern and result. The result slot and the selected pattern change together in updateResult.
 * Any real change to an input clears both. finishCraft writes the banner and dye after a craft
 * without that clearing, then either keeps the given pattern and output or clears them if an input
 * has run out.
 */
package org.dravavex.server.container.view;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.inventory.view.BlockLoomView;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.util.data.BannerPattern;
import org.dravavex.server.container.CloudContainer;

public class CloudLoomView extends CloudSlotGroupBase implements BlockLoomView {

    public static final int BANNER_SLOT = 0;
    public static final int DYE_SLOT = 1;
    public static final int PATTERN_SLOT = 2;
    public static final int RESULT_SLOT = 3;

    private final Block block;
    /**
     * Null whenever the result has been cleared, and set together with the result slot in
     * updateResult.
     */
    private BannerPattern.@Nullable Type selectedPattern;

    public CloudLoomView(Block block) {
        super(SlotGroupTypes.LOOM, new CloudContainer(4));
        this.block = block;
    }

    public Block getBlock() {
        return this.block;
    }

    public ItemStack getBanner() {
        return this.getItem(BANNER_SLOT);
    }

    public void setBanner(ItemStack item) {
        this.setItem(BANNER_SLOT, item);
    }

    public ItemStack getDye() {
        return this.getItem(DYE_SLOT);
    }

    public void setDye(ItemStack item) {
        this.setItem(DYE_SLOT, item);
    }

    public ItemStack getPattern() {
        return this.getItem(PATTERN_SLOT);
    }

    public void setPattern(ItemStack item) {
        this.setItem(PATTERN_SLOT, item);
    }

    public ItemStack getResult() {
        return this.getItem(RESULT_SLOT);
    }

    public BannerPattern.@Nullable Type getSelectedPattern() {
        return this.selectedPattern;
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        // The result is only written through updateResult, so outside callers cannot set it.
        if (slot == RESULT_SLOT) {
            throw new IllegalArgumentException("Cannot modify a loom result directly");
        }
        ItemStack previous = this.getItem(slot);
        super.setItem(slot, item);
        // Unlike the other views, no callback is queued here. The result and selected pattern are
        // cleared whenever banner, dye or pattern actually change.
        if (!previous.equals(getItem(slot))) {
            this.updateResult(null, ItemStack.EMPTY);
        }
    }

    /**
     * Writes through super so the usual clearing in setItem does not run. For example, if the dye
     * count has dropped to zero, dye is empty and both the result and the selection are cleared.
     * Otherwise the given pattern and output are kept. The pattern slot is not touched here.
     */
    public void finishCraft(ItemStack banner, ItemStack dye, BannerPattern.Type pattern, ItemStack output) {
        super.setItem(BANNER_SLOT, banner);
        super.setItem(DYE_SLOT, dye);

        if (banner.isEmpty() || dye.isEmpty()) {
            this.updateResult(null, ItemStack.EMPTY);
        } else {
            this.updateResult(pattern, output);
        }
    }

    /**
     * Keeps the selected pattern and the result slot in step, writing the result through super to
     * get past the guard in setItem.
     */
    private void updateResult(BannerPattern.@Nullable Type pattern, ItemStack result) {
        this.selectedPattern = pattern;
        super.setItem(RESULT_SLOT, result);
    }

}
