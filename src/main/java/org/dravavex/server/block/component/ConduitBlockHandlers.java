/*
 * When a conduit block changes state, fetches its block entity (creating one through the registry
 * if the position has none) and asks it to schedule an update.
 */
package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

@UtilityClass
public class ConduitBlockHandlers {
    public final ComplexBlockHandler ON_STATE_CHANGED = block -> {
        var blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (blockEntity == null) {
            blockEntity = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.CONDUIT, block);
        }
        blockEntity.scheduleUpdate();
    };
}
