package org.dravavex.server.block.component;

import lombok.experimental.UtilityClass;

import org.dravavex.api.block.component.ComparatorOutputHandler;
import org.dravavex.api.block.component.ComplexBlockHandler;
import org.dravavex.api.block.component.RedstoneSignalHandler;
import org.dravavex.api.block.component.UseBlockHandler;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityTypes;
import org.dravavex.api.blockentity.Jukebox;
import org.dravavex.api.item.ItemStack;
import org.dravavex.server.blockentity.JukeboxBlockEntity;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

/**
 * Behaviour for the {@code minecraft:jukebox} block: lazy tile-entity
 * creation on placement, tile-entity teardown on removal, the use toggle
 * (insert a disc from the hand / eject the current one), the redstone signal
 * backed by the tile's playing state and the tile's comparator output.
 */
@UtilityClass
public class JukeboxBlockHandlers {

    /**
     * Creates the jukebox tile only when none exists yet, so a tile already at this position keeps
     * its stored disc.
     */
    public static final ComplexBlockHandler ON_ADDED = block -> {
        if (block.getLevel().getBlockEntity(block.getPosition()) == null) {
            CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.JUKEBOX, block);
        }
    };

    public static final ComplexBlockHandler ON_REMOVE = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // Teardown runs only for a jukebox tile that reports itself as no longer valid; any other
        // tile is left alone.
        if (blockEntity instanceof JukeboxBlockEntity jukebox && !jukebox.isValid()) {
            jukebox.onBreak();
        }
    };

    /**
     * Null or spectator players never interact, so they can neither insert nor eject.
     */
    public static final UseBlockHandler USE = (block, player, face, item) -> {
        if (player == null || player.isSpectator()) {
            return false;
        }
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        if (blockEntity == null) {
            // With no tile yet, one is created only when the used item maps to a song; an
            // empty-handed click on a bare jukebox creates nothing.
            if (JukeboxBlockEntity.songFor(item) == null) {
                return false;
            }
            blockEntity = CloudBlockEntityRegistry.get().newEntity(BlockEntityTypes.JUKEBOX, block);
        }
        if (!(blockEntity instanceof JukeboxBlockEntity jukebox) || jukebox.isClosed()) {
            return false;
        }
        // A single use click either ejects the current disc or inserts one
        // from the hand, never both in the same click.
        if (jukebox.eject()) {
            return true;
        }
        ItemStack hand = item;
        if (JukeboxBlockEntity.songFor(hand) == null || !hand.equals(player.getInventory().getSelectedItem())) {
            // Inserting requires a disc held in the selected slot.
            return false;
        }
        // Creative players keep the disc; others lose one from the selected slot.
        if (!player.isCreative()) {
            player.getInventory().setSelectedItem(hand.decreaseCount());
        }
        jukebox.setRecord(hand);
        return true;
    };

    public static final ComparatorOutputHandler GET_COMPARATOR_OUTPUT = block -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        return blockEntity instanceof Jukebox jukebox ? jukebox.getComparatorOutput() : 0;
    };

    public static final RedstoneSignalHandler GET_REDSTONE_SIGNAL = (block, face) -> {
        BlockEntity blockEntity = block.getLevel().getBlockEntity(block.getPosition());
        // Full strength 15 while a record plays, 0 otherwise or without a jukebox tile.
        return blockEntity instanceof JukeboxBlockEntity jukebox && jukebox.isPlaying() ? 15 : 0;
    };
}
