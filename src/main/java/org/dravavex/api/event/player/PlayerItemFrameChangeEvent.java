package org.dravavex.api.event.player;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.blockentity.ItemFrame;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;

/**
 * A player is about to put an item into an item frame, turn it or take it out; listeners may
 * change the item or cancel it.
 */
@Getter
public class PlayerItemFrameChangeEvent extends CancellableEvent {

    private final Player player;
    private final ItemFrame itemFrame;
    @Setter
    private ItemStack itemStack;
    private final ItemFrameChangeAction action;

    public PlayerItemFrameChangeEvent(Player player, ItemFrame itemFrame, ItemStack itemStack, ItemFrameChangeAction action) {
        this.player = player;
        this.itemFrame = itemFrame;
        this.itemStack = itemStack;
        this.action = action;
    }
}
