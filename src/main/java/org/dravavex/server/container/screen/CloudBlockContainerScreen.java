/*
 * Opens a block's window on the client and keeps it tied to that block. Opening sends the block
 * entities the client needs first, then picks the window type from the screen type, opens the
 * window over the storage container a subclass supplies, and makes the player a listener of that
 * container; closing removes the listener. The window stays usable only while the player is alive,
 * in the block's level and within reach, and the block at the position is still of the same type.
 */
package org.dravavex.server.container.screen;

import java.util.List;
import java.util.Map;

import org.dravavex.api.block.Block;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.inventory.ScreenType;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.protocol.bedrock.data.inventory.ContainerType;
import org.dravavex.protocol.bedrock.packet.ContainerOpenPacket;
import org.dravavex.server.blockentity.BaseBlockEntity;
import org.dravavex.server.container.Container;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.CloudBlockEntityRegistry;

/**
 * The window of a block, open while the block stays and the player can reach it. The player hears
 * of the changes of the block's container while it is open.
 */
public abstract class CloudBlockContainerScreen extends CloudContainerScreen {

    /**
     * Screen types missing here open as a plain container window, the same type barrels, chests
     * and double chests use.
     */
    private static final Map<ScreenType<?>, ContainerType> WINDOW_TYPES = Map.ofEntries(
            Map.entry(ScreenTypes.BARREL, ContainerType.CONTAINER),
            Map.entry(ScreenTypes.BREWING_STAND, ContainerType.BREWING_STAND),
            Map.entry(ScreenTypes.CARTOGRAPHY, ContainerType.CARTOGRAPHY),
            Map.entry(ScreenTypes.CHEST, ContainerType.CONTAINER),
            Map.entry(ScreenTypes.DISPENSER, ContainerType.DISPENSER),
            Map.entry(ScreenTypes.DOUBLE_CHEST, ContainerType.CONTAINER),
            Map.entry(ScreenTypes.ENCHANTING, ContainerType.ENCHANTMENT),
            Map.entry(ScreenTypes.GRINDSTONE, ContainerType.GRINDSTONE),
            Map.entry(ScreenTypes.HOPPER, ContainerType.HOPPER),
            Map.entry(ScreenTypes.LOOM, ContainerType.LOOM),
            Map.entry(ScreenTypes.STONECUTTER, ContainerType.STONECUTTER));

    protected final Block block;

    protected CloudBlockContainerScreen(ScreenType<?> type, CloudPlayer player, Block block) {
        super(type, player);
        this.block = block;
    }

    /**
     * The block's entity, made when the block has none.
     */
    protected static <T> T getOrCreateBlockEntity(Block block, BlockEntityType<?> type, Class<T> entityClass) {
        BlockEntity entity = block.getLevel().getBlockEntity(block.getPosition());
        // An existing entity is cast as it is, so an entity of another class at the position fails
        // with a ClassCastException rather than being replaced.
        return entityClass.cast(entity != null ? entity : CloudBlockEntityRegistry.get().newEntity(type, block));
    }

    protected abstract Container getStorageContainer();

    /**
     * The block entities whose data, with their names, the client needs before the window opens.
     */
    protected List<? extends BlockEntity> getTitleTargets() {
        BlockEntity entity = this.block.getLevel().getBlockEntity(this.block.getPosition());
        return entity == null ? List.of() : List.of(entity);
    }

    @Override
    public boolean canKeepOpen() {
        // Only block types are compared, so a state change within the same type keeps the window
        // open, while a block replaced by another type ends it.
        return this.isWithinReach()
                && this.block.getLevel().getBlockState(this.block.getPosition()).getType() == this.block.getState().getType();
    }

    protected boolean isWithinReach() {
        return this.player.isAlive() && this.player.getLevel() == this.block.getLevel()
                && this.player.canInteractWithBlock(this.block.getPosition());
    }

    @Override
    public void open() {
        // Entity data goes out before the window opens so the client already has it, such as a
        // custom name; entities that are not spawnable are skipped.
        for (BlockEntity target : this.getTitleTargets()) {
            if (target instanceof BaseBlockEntity entity && entity.isSpawnable()) {
                this.player.getLevel().sendBlockEntityUpdate(entity, this.player);
            }
        }
        ContainerOpenPacket packet = new ContainerOpenPacket();
        packet.setType(WINDOW_TYPES.getOrDefault(this.getType(), ContainerType.CONTAINER));
        packet.setBlockPosition(this.block.getPosition());
        // No entity owns this window; it is tied to the block position set above.
        packet.setUniqueEntityId(-1L);
        Container storage = this.getStorageContainer();
        // The window is opened first so its id and container are set before any change reaches the
        // player as a listener; then every inventory is resent so the client fills the new window.
        this.openWindow(packet, storage);
        storage.addContainerListener(this.player);
        this.player.getInventoryManager().sendAllInventories();
    }

    @Override
    public void close() {
        // The enchanting and grindstone screens empty their slots before calling this, so those
        // changes still reach the player while it listens.
        this.getStorageContainer().removeContainerListener(this.player);
    }
}
