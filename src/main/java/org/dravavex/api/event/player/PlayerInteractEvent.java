/*
 * Carries a cancellable interaction by a player, with the held item, the target block and the
 * clicked face. No field can be changed, so cancelling is the only effect a listener has.
 */
package org.dravavex.api.event.player;

import lombok.Getter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

/**
 * A player is about to interact with a block or the air, with the item held if any.
 */
@Getter
public class PlayerInteractEvent extends CancellableEvent {

    private final Player player;
    /**
     * Null when the player holds nothing.
     */
    private final @Nullable ItemStack item;
    /**
     * Null when the target is the air, so listeners must check it, and face, before use.
     */
    private final @Nullable Block block;
    private final @Nullable Direction face;
    /**
     * PlayerInteractAction defines only PHYSICAL, touching a block with the body.
     */
    private final PlayerInteractAction action;

    public PlayerInteractEvent(Player player, @Nullable ItemStack item, @Nullable Block block, @Nullable Direction face,
                               PlayerInteractAction action) {
        this.player = player;
        this.item = item;
        this.block = block;
        this.face = face;
        this.action = action;
    }
}
