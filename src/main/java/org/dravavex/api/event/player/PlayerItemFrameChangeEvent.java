package org.dravavex.api.event.player;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.event.Cancellable;
import org.dravavex.api.event.Cancellation;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * A player is about to put an item into an item frame, turn it or take it out; listeners may
 * change the item or cancel it.
 */
@Getter
public class PlayerItemFrameChangeEvent implements Cancellable {

    private final Player player;
    private final ItemFrame itemFrame;
    @Setter
    private ItemStack itemStack;
    private final ItemFrameChangeAction action;
    private final Cancellation cancellation = new Cancellation();

    public PlayerItemFrameChangeEvent(Player player, ItemFrame itemFrame, ItemStack itemStack, ItemFrameChangeAction action) {
        this.player = player;
        this.itemFrame = itemFrame;
        this.itemStack = itemStack;
        this.action = action;
    }

    @Override
    public Cancellation cancellation() {
        return this.cancellation;
    }
}
