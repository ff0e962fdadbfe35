package org.dravavex.server.block.component;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTags;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.BlockLootHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Level;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.blockentity.EnchantingTableBlockEntity;
import org.dravavex.server.container.screen.CloudEnchantingContainerScreen;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

/**
 * The enchanting table's bookshelf power and its named drops.
 */
@UtilityClass
public final class EnchantingTableBlockHandlers {

    /**
     * A block entity is created only when none exists, so an existing one keeps its data.
     */
    public static final ComplexBlockHandler ON_ADDED = block -> {
        if (block.getLevel().getBlockEntity(block.getPosition()) == null) {
            CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.ENCHANTING_TABLE, block);
        }
    };

    /**
     * A player opens the table's screen.
     */
    public static final UseBlockHandler USE = (block, player, face, item) -> {
        if (!(player instanceof CloudPlayer client)) {
            return false;
        }
        client.openInventory(new CloudEnchantingContainerScreen(client, block));
        return true;
    };

    /**
     * Counts the bookshelves contributing enchantment power, capped at 15.
     *
     * <p>Shelves are looked for on the ring two blocks out from the table, at the table's height
     * and one above. A shelf counts only if the block between it and the table is replaceable and
     * holds no liquid.</p>
     */
    public static int countBookshelves(Level level, Vector3i table) {
        int power = 0;
        for (int y = 0; y <= 1; y++) {
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    // Skips the inner 3x3 square. That leaves the 16 ring positions per layer, 32
                    // in total.
                    if (Math.abs(x) != 2 && Math.abs(z) != 2) {
                        continue;
                    }
                    // Stops looking once 15 shelves are found.
                    if (hasBookshelf(level, table, x, y, z) && ++power == 15) {
                        return power;
                    }
                }
            }
        }
        return power;
    }

    private static boolean hasBookshelf(Level level, Vector3i table, int x, int y, int z) {
        // A position that is not loaded counts as no shelf.
        Block shelf = level.getLoadedBlock(table.add(x, y, z));
        if (shelf == null || shelf.getState().getType() != BlockTypes.BOOKSHELF) {
            return false;
        }
        // Integer division gives the block one step toward the table. For example, a shelf at (2,
        // y, 1) checks (1, y, 0), and a corner at (-2, y, -2) checks (-1, y, -1).
        Block gap = level.getLoadedBlock(table.add(x / 2, y, z / 2));
        return gap != null && gap.getState().is(BlockTags.REPLACEABLE) && gap.getLiquid().isEmpty();
    }

    // The table's custom name is carried over to its drops.
    public static final BlockLootHandler GET_LOOT = (block, context) -> {
        List<ItemStack> drops = DefaultBlockHandlers.GET_LOOT.execute(block, context);
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (blockEntity instanceof EnchantingTableBlockEntity table) {
            String name = table.getCustomName();
            // Without a custom name the default drops are returned unchanged.
            if (name != null) {
                return drops.stream()
                        .map(item -> item.toBuilder().setData(ItemDataComponents.CUSTOM_NAME, name).build())
                        .toList();
            }
        }
        return drops;
    };
}
