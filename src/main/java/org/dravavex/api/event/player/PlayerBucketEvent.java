package org.dravavex.api.event.player;

import lombok.Getter;
import lombok.Setter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

/**
 * A player is about to empty or fill a bucket at a block; listeners may change the item the bucket
 * becomes or cancel it.
 */
@Getter
public abstract class PlayerBucketEvent extends CancellableEvent {

    private final Player player;
    private final Block blockClicked;
    private final Block block;
    private final Direction face;
    private final ItemStack bucket;
    @Setter
    private ItemStack itemStack;

    protected PlayerBucketEvent(Player player, Block blockClicked, Block block, Direction face, ItemStack bucket,
                                ItemStack itemStack) {
        this.player = player;
        this.blockClicked = blockClicked;
        this.block = block;
        this.face = face;
        this.bucket = bucket;
        this.itemStack = itemStack;
    }
}
