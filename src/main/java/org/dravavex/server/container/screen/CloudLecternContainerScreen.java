/*
 * Backs a player's view of a lectern's book. Before opening, and whenever the screen is asked
 * whether it can stay open, it checks that the same lectern block entity is still at its position,
 * within reach and holding a book. Opening pushes the block entity's data to the player, sends a
 * lectern container-open packet and resyncs every inventory. Unless the reader closed it through
 * closeByReader, closing sends a bare lectern entity and later resends the real data if a book is
 * present.
 */
package org.dravavex.server.container.screen;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.event.inventory.InventoryCloseReason;
import org.dravavex.api.inventory.LecternScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.BlockLecternView;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.protocol.bedrock.packet.BlockEntityDataPacket;
import org.dravavex.protocol.bedrock.packet.ContainerOpenPacket;
import org.dravavex.server.blockentity.LecternBlockEntity;
import org.dravavex.server.container.mapping.ContainerMapping;
import org.dravavex.server.player.CloudPlayer;

public class CloudLecternContainerScreen extends CloudContainerScreen implements LecternScreen {

    private final LecternBlockEntity lectern;
    /**
     * Set by closeByReader just before the screen is closed, so close() skips its refresh packets;
     * open() clears it again so a reopened screen refreshes normally.
     */
    private boolean closedByReader;

    public CloudLecternContainerScreen(CloudPlayer player, LecternBlockEntity lectern) {
        super(ScreenTypes.LECTERN, player);
        this.lectern = lectern;
    }

    @Override
    public Block getBlock() {
        return this.lectern.getBlock();
    }

    @Override
    public BlockLecternView getLectern() {
        return this.lectern;
    }

    public LecternBlockEntity lecternEntity() {
        return this.lectern;
    }

    /**
     * The last check compares by identity, so a lectern broken and replaced at the same position
     * makes an older screen unavailable even though the block type still matches.
     */
    public boolean isAvailable() {
        Block block = this.getBlock();
        return !this.lectern.isClosed()
                && this.lectern.hasBook()
                && this.player.getLevel() == block.getLevel()
                && this.player.canInteractWithBlock(block.getPosition())
                && block.getLevel().getBlock(block.getPosition()).getState().getType() == BlockTypes.LECTERN
                && block.getLevel().getBlockEntity(block.getPosition()) == this.lectern;
    }

    @Override
    public boolean canKeepOpen() {
        return this.isAvailable();
    }

    @Override
    public void open() {
        if (!this.isAvailable()) {
            throw new IllegalStateException("Lectern is no longer available");
        }
        // The block entity data goes out before the open packet, and inventories are resynced
        // after the window is opened.
        this.closedByReader = false;

        this.player.getLevel().sendBlockEntityUpdate(this.lectern, this.player);

        ContainerOpenPacket containerOpenPacket = new ContainerOpenPacket();
        containerOpenPacket.setType(ContainerType.LECTERN);
        containerOpenPacket.setBlockPosition(this.lectern.getPosition());
        // The window is tied to the block position set above rather than to an entity, hence the
        // -1 entity id.
        containerOpenPacket.setUniqueEntityId(-1L);
        this.openWindow(containerOpenPacket);
        this.player.getInventoryManager().sendAllInventories();
    }

    /**
     * The flag must be set before closeScreen runs, because closing calls back into close(), which
     * reads it.
     */
    public void closeByReader() {
        this.closedByReader = true;
        this.player.getInventoryManager().closeScreen(InventoryCloseReason.PLAYER);
    }

    @Override
    public void close() {
        if (this.closedByReader) {
            return;
        }
        // Send a bare lectern entity first, then the real data a moment later so the client refreshes
        BlockEntityDataPacket packet = new BlockEntityDataPacket();
        Vector3i position = this.lectern.getPosition();
        packet.setBlockPosition(position);
        packet.setData(NbtMap.builder()
                .putString("id", "Lectern")
                .putInt("x", position.getX())
                .putInt("y", position.getY())
                .putInt("z", position.getZ())
                .build());

        this.player.sendPacket(packet);
        if (this.lectern.hasBook()) {
            // The delayed task checks the connection and availability again when it runs, since
            // the player or lectern may have changed during the delay.
            this.player.getServer().getGlobalScheduler().runDelayed(null, task -> {
                if (this.player.isConnected() && this.isAvailable()) {
                    this.player.getLevel().sendBlockEntityUpdate(this.lectern, this.player);
                }
            }, 2L);
        }
    }

    @Override
    protected void setupMappings() {
        super.setupMappings();
        // Exposes the lectern block entity to the client under the LEVEL_ENTITY slot type.
        this.addMapping(new ContainerMapping(ContainerSlotType.LEVEL_ENTITY, this.lectern, 1, 0));
    }
}
