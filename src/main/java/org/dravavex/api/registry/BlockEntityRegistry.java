package org.dravavex.api.registry;

import org.dravavex.api.block.Block;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityType;

/**
 * The server's block entity types, and the making of their block entities.
 */
public interface BlockEntityRegistry {

    /**
     * A new block entity of the type at the block, put in its chunk and level; one already there is
     * closed.
     */
    <T extends BlockEntity> T newEntity(BlockEntityType<? super T> type, Block block);
}
