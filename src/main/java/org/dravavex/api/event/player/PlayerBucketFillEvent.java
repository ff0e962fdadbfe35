/*
 * Marks a bucket being filled, sharing every field and the settable result item with
 * PlayerBucketEvent.
 */
package org.dravavex.api.event.player;

import org.dravavex.api.block.Block;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

/**
 * A player is about to fill a bucket.
 */
public class PlayerBucketFillEvent extends PlayerBucketEvent {

    /**
     * The arguments go straight to the base, so only the class tells a fill from an empty.
     */
    public PlayerBucketFillEvent(Player player, Block blockClicked, Block block, Direction face, ItemStack bucket,
                                 ItemStack itemStack) {
        super(player, blockClicked, block, face, bucket, itemStack);
    }
}
