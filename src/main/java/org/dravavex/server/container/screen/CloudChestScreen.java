/*
 * Provides the storage screen for a chest block, single or double depending on whether the chest
 * has a loaded partner. create resolves the chest block entity and rejects blocked chests and
 * pairs whose partner cannot be found. The constructor then picks the chest or double-chest screen
 * and slot group from that partner. canOpen and canKeepOpen recheck the live chest state against
 * the partner and container captured at creation. open and close send startOpen and stopOpen to
 * both halves, and the opened flag keeps these calls matched.
 */
package org.dravavex.server.container.screen;

import java.util.List;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.blockentity.BlockEntity;
import org.dravavex.api.inventory.ChestScreen;
import org.dravavex.api.inventory.ScreenTypes;
import org.dravavex.api.inventory.view.SlotGroupTypes;
import org.dravavex.protocol.bedrock.data.inventory.ContainerSlotType;
import org.dravavex.server.block.component.ChestBlockHandlers;
import org.dravavex.server.blockentity.ChestBlockEntity;
import org.dravavex.server.container.CloudContainer;
import org.dravavex.server.player.CloudPlayer;

public class CloudChestScreen extends CloudBlockStorageScreen implements ChestScreen {
    private final ChestBlockEntity chest;
    private final @Nullable ChestBlockEntity pair;
    private final CloudContainer inventory;
    /**
     * Set by open and cleared by close, so stopOpen only runs after a matching startOpen, and a
     * second close does nothing.
     */
    private boolean opened;

    private CloudChestScreen(CloudPlayer player, Block block, ChestBlockEntity chest,
                             @Nullable ChestBlockEntity pair, CloudContainer inventory) {
        super(
                pair == null ? ScreenTypes.CHEST : ScreenTypes.DOUBLE_CHEST,
                player,
                block,
                ContainerSlotType.LEVEL_ENTITY,
                chest,
                pair == null ? SlotGroupTypes.CHEST : SlotGroupTypes.DOUBLE_CHEST);
        this.chest = chest;
        this.pair = pair;
        this.inventory = inventory;
    }

    public static @Nullable CloudChestScreen create(CloudPlayer player, Block block) {
        BlockEntity entity = block.getLevel().getBlockEntity(block.getPosition());
        // When no block entity exists yet, the chest-added handler runs once and the lookup
        // repeats; a result that is still null or not a chest fails the check below.
        if (entity == null) {
            ChestBlockHandlers.CHEST_ADDED.execute(block);
            entity = block.getLevel().getBlockEntity(block.getPosition());
        }
        if (!(entity instanceof ChestBlockEntity chest) || chest.isBlocked()) {
            return null;
        }
        CloudContainer inventory = chest.getContainer();
        ChestBlockEntity pair = chest.getPair();
        // A chest marked as paired whose partner cannot be resolved gives no screen, rather than
        // showing only one half.
        if (chest.isPaired() && pair == null) {
            return null;
        }
        return new CloudChestScreen(player, block, chest, pair, inventory);
    }

    @Override
    public ChestBlockEntity getChest() {
        return this.chest;
    }

    @Override
    protected CloudContainer getStorageContainer() {
        return this.inventory;
    }

    @Override
    protected List<ChestBlockEntity> getTitleTargets() {
        if (this.pair == null) {
            return List.of(this.chest);
        }

        // The north or west half always comes first, so a double chest lists its titles in the
        // same order whichever half was clicked.
        return this.chest.isNorthOrWestOf(this.pair) ? List.of(this.chest, this.pair) : List.of(this.pair, this.chest);
    }

    @Override
    public boolean canOpen() {
        // Beyond the keep-open checks, the chest must still have the same partner and container
        // instance as at creation; after re-pairing or a replaced container this screen is stale
        // and returns false.
        return this.canKeepOpen()
            && this.chest.getPair() == this.pair
            && !this.chest.isBlocked()
            && this.chest.getContainer() == this.inventory;
    }

    @Override
    public boolean canKeepOpen() {
        // Closing either half, or the player moving out of reach, fails this check.
        return !this.chest.isClosed()
            && (this.pair == null || !this.pair.isClosed())
            && this.isWithinReach();
    }

    @Override
    public void open() {
        super.open();
        this.opened = true;
        this.chest.startOpen(this.player);
        if (this.opened && this.pair != null) {
            this.pair.startOpen(this.player);
        }
    }

    @Override
    public void close() {
        // Both halves are released only when open ran first, mirroring the startOpen calls.
        if (this.opened) {
            this.opened = false;
            this.chest.stopOpen(this.player);
            if (this.pair != null) {
                this.pair.stopOpen(this.player);
            }
        }
        super.close();
    }
}
