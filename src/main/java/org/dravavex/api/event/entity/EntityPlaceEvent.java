package org.dravavex.api.event.entity;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;
import org.dravavex.api.player.Player;
import org.dravavex.api.util.Direction;

/**
 * A player is about to place an entity, such as an armor stand, on a block face.
 */
@Getter
public class EntityPlaceEvent extends CancellableEvent {

    private final Entity entity;
    private final Player player;
    private final Block block;
    private final Direction face;

    public EntityPlaceEvent(Entity entity, Player player, Block block, Direction face) {
        this.entity = entity;
        this.player = player;
        this.block = block;
        this.face = face;
    }
}
