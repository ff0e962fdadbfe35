package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.TickBlockHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.server.blockentity.LecternBlockEntity;
import org.dravavex.server.container.screen.CloudLecternContainerScreen;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

/**
 * A lectern holds one book, opened for its readers, and gives a short redstone pulse when the page
 * of its book is turned.
 */
@UtilityClass
public final class LecternBlockHandlers {

    private static final int PULSE_TICKS = 2;

    /**
     * Powers the lectern; its scheduled tick ends the pulse.
     */
    public static void pulse(Block block) {
        if (block.getState().getType() == BlockTypes.LECTERN) {
            block.set(block.getState().withTrait(BlockTraits.IS_POWERED, true));
            block.getLevel().scheduleUpdate(block.getPosition(), PULSE_TICKS);
        }
    }

    /**
     * A lectern holding a book opens its window; an empty one takes one of the writable or written
     * books held.
     */
    public static final UseBlockHandler USE = (block, player, face, item) -> {
        if (!(player instanceof CloudPlayer client)) {
            return false;
        }
        BlockEntity entity = block.getLevel().getBlockEntity(block.getPosition());
        if (entity instanceof LecternBlockEntity lectern && lectern.hasBook()) {
            return client.openInventory(new CloudLecternContainerScreen(client, lectern));
        }
        if (!LecternBlockEntity.isBook(item)) {
            return false;
        }
        LecternBlockEntity lectern = (LecternBlockEntity) (entity != null ? entity
                : CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.LECTERN, block));
        lectern.setBook(item);
        if (!client.isCreative()) {
            client.getInventory().setSelectedItem(item.decreaseCount());
        }
        return true;
    };

    /**
     * A lectern broken drops its book.
     */
    public static final ComplexBlockHandler ON_REMOVE = block -> {
        if (block.getLevel().getBlockEntity(block.getPosition()) instanceof LecternBlockEntity lectern && !lectern.isValid()) {
            lectern.onBreak();
        }
    };

    public static final TickBlockHandler ON_TICK = (block, random) ->
            block.set(block.getState().withTrait(BlockTraits.IS_POWERED, false));

    public static final RedstoneSignalHandler GET_REDSTONE_SIGNAL = (block, face) ->
            block.getState().ensureTrait(BlockTraits.IS_POWERED) ? 15 : 0;
}
