/*
 * Brewing stand handlers. They create the stand's block entity when the block is added, call its
 * break logic on removal, open the stand's screen for players of type CloudPlayer, and copy the
 * stand's custom name onto each default drop.
 */
package org.dravavex.server.block.component;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.blockentity.BrewingStandBlockEntity;
import org.dravavex.server.container.screen.CloudBlockStorageScreen;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

@UtilityClass
public final class BrewingStandBlockHandlers {

    public static final ComplexBlockHandler ON_ADDED = block -> {
        // An entity is created only when none exists at the position, so an existing one keeps its
        // contents.
        if (block.getLevel().getBlockEntity(block.getPosition()) == null) {
            CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.BREWING_STAND, block);
        }
    };

    public static final ComplexBlockHandler ON_REMOVE = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // onBreak runs only once the stand reports itself no longer valid.
        if (blockEntity instanceof BrewingStandBlockEntity stand && !stand.isValid()) {
            stand.onBreak();
        }
    };

    /**
     * A player opens the stand's screen.
     */
    public static final UseBlockHandler USE = (block, player, face, item) -> {
        // A user that is not a CloudPlayer, null included, fails the pattern match, so the use is
        // reported as not handled.
        if (!(player instanceof CloudPlayer client)) {
            return false;
        }
        client.openInventory(CloudBlockStorageScreen.brewingStand(client, block));
        return true;
    };

    public static final BlockLootHandler GET_LOOT = (block, context) -> {
        List<ItemStack> drops = DefaultBlockHandlers.GET_LOOT.execute(block, context);

        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // When the stand has a custom name, every default drop is rebuilt with that name;
        // otherwise the drops are returned as they are.
        if (blockEntity instanceof BrewingStandBlockEntity stand) {
            String name = stand.getCustomName();
            if (name != null) {
                return drops.stream()
                        .map(item -> item.toBuilder().setData(ItemDataComponents.CUSTOM_NAME, name).build())
                        .toList();
            }
        }

        return drops;
    };

}
