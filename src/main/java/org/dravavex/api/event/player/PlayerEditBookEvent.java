package org.dravavex.api.event.player;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * A player edits or signs the book in a hotbar slot; listeners may change the new book or cancel
 * the edit.
 */
@Getter
public class PlayerEditBookEvent extends CancellableEvent {

    private final Player player;
    private final int slot;
    private final ItemStack previousBook;
    @Setter
    private ItemStack newBook;
    private final boolean signing;

    public PlayerEditBookEvent(Player player, int slot, ItemStack previousBook, ItemStack newBook, boolean signing) {
        this.player = player;
        this.slot = slot;
        this.previousBook = previousBook;
        this.newBook = newBook;
        this.signing = signing;
    }
}
