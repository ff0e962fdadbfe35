/*
 * Ender chest block entity that always reports itself as spawnable and asks ChestBlockHandlers
 * whether its block is blocked. Lid state and the players viewing it are delegated to a ChestLid
 * it owns, which is built with a reference back to this entity.
 */
package org.dravavex.server.blockentity;

import java.util.Set;

import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.EnderChest;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.component.ChestBlockHandlers;
import org.dravavex.server.player.CloudPlayer;

public class EnderChestBlockEntity extends BaseBlockEntity implements EnderChest {

    private final ChestLid lid = new ChestLid(this);

    public EnderChestBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        super(type, chunk, position);
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    public boolean isBlocked() {
        return ChestBlockHandlers.isBlockedByBlock(this.getBlock());
    }

    @Override
    public boolean isLidOpen() {
        return lid.isOpen();
    }

    @Override
    public void setLidOpen(boolean open) {
        lid.setOpen(open);
    }

    public void startOpen(CloudPlayer player) {
        lid.startOpen(player);
    }

    public void stopOpen(CloudPlayer player) {
        lid.stopOpen(player);
    }

    @Override
    public void close() {
        // The isClosed guard makes a repeated close do nothing, so the lid's viewers are closed,
        // and then the base entity, at most once.
        if (!this.isClosed()) {
            lid.closeViewers();
            super.close();
        }
    }

    @Override
    protected Set<String> customKeys() {
        // Fixed, immutable set of NBT key names this entity reports as custom. Set.of would throw
        // at call time if a name were listed twice.
        return Set.of("Items", "Findable",
                "LootTable", "LootTableSeed",
                "pairx", "pairz", "pairlead");
    }
}
