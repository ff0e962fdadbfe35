package org.dravavex.api.blockentity;

import org.dravavex.api.inventory.view.BlockFurnaceView;
import org.dravavex.api.item.ItemStack;

/**
 * A furnace: its ingredient, fuel and result slots and its progress, in ticks.
 */
public interface Furnace extends BlockEntity, BlockFurnaceView {

    ItemStack getSmelting();

    void setSmelting(ItemStack item);

    ItemStack getFuel();

    void setFuel(ItemStack item);

    ItemStack getResult();

    void setResult(ItemStack item);

    int getCookProgress();

    void setCookProgress(int ticks);

    int getCookDuration();

    int getBurnProgress();

    void setBurnProgress(int ticks);

    int getBurnDuration();

    void setBurnDuration(int ticks);
}
