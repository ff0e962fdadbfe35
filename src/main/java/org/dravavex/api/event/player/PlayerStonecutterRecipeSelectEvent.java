package org.dravavex.api.event.player;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.crafting.StonecuttingRecipe;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.inventory.StonecutterScreen;
import org.dravavex.api.player.Player;

/**
 * A player picks another recipe in a stonecutter; listeners may pick another or cancel it.
 */
@Getter
public class PlayerStonecutterRecipeSelectEvent extends CancellableEvent {

    private final Player player;
    private final StonecutterScreen screen;
    @Setter
    private StonecuttingRecipe recipe;

    public PlayerStonecutterRecipeSelectEvent(Player player, StonecutterScreen screen, StonecuttingRecipe recipe) {
        this.player = player;
        this.screen = screen;
        this.recipe = recipe;
    }
}
