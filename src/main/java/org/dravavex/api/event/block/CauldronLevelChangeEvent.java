package org.dravavex.api.event.block;

import lombok.Getter;
import lombok.Setter;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.blockentity.CauldronContents;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.event.CancellableEvent;

/**
 * A cauldron is about to change its state and contents, by an entity or by itself; listeners may
 * change both or cancel it.
 */
@Getter
public class CauldronLevelChangeEvent extends CancellableEvent {

    private final Block block;
    private final @Nullable Entity entity;
    private final CauldronChangeReason reason;
    @Setter
    private BlockState newState;
    @Setter
    private CauldronContents newContents;

    public CauldronLevelChangeEvent(Block block, @Nullable Entity entity, CauldronChangeReason reason, BlockState newState,
                                    CauldronContents newContents) {
        this.block = block;
        this.entity = entity;
        this.reason = reason;
        this.newState = newState;
        this.newContents = newContents;
    }
}
