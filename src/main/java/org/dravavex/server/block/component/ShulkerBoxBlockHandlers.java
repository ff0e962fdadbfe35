/*
 * Drop handlers for shulker boxes, which turn the box's block entity into a single item instead of
 * giving the plain block loot.
 */
package org.dravavex.server.block.component;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.server.blockentity.ShulkerBoxBlockEntity;

@UtilityClass
public final class ShulkerBoxBlockHandlers {

    public final BlockLootHandler GET_LOOT = (block, context) -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // Without a shulker block entity at the position, the default block loot is used.
        if (blockEntity instanceof ShulkerBoxBlockEntity shulcker) {
            return List.of(shulcker.asItem());
        }
        return DefaultBlockHandlers.GET_LOOT.execute(block, context);
    };

    public final BlockLootHandler GET_CREATIVE_LOOT = (block, context) -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // This variant drops nothing for an empty box or a missing entity; only a box whose
        // container holds something becomes an item.
        if (blockEntity instanceof ShulkerBoxBlockEntity shulcker
                && !shulcker.getContainer().isEmpty()) {
            return List.of(shulcker.asItem());
        }
        return List.of();
    };
}
