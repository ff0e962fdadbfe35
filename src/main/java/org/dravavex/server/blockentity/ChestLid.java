/*
 * Tracks who has a chest open and turns that into a lid state sent to nearby clients and a
 * redstone signal. startOpen, stopOpen and setOpen each read the old signal, change a counter,
 * then call updateSignal before updateLid. The lid stays open while any counted player or a forced
 * hold remains.
 */
package org.dravavex.server.blockentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import org.dravavex.api.block.Block;
import org.dravavex.api.event.block.BlockRedstoneEvent;
import org.dravavex.api.event.inventory.InventoryCloseReason;
import org.dravavex.api.util.Direction;
import org.dravavex.protocol.bedrock.packet.BlockEventPacket;
import org.dravavex.server.block.component.ChestBlockHandlers;
import org.dravavex.server.player.CloudPlayer;
import org.dravavex.server.registry.VanillaChestBlocks;

public class ChestLid {
    private final BaseBlockEntity chest;
    /**
     * Maps every viewer, spectators included, to whether it counts toward openers; only true
     * entries are counted.
     */
    private final Map<CloudPlayer, Boolean> viewers = new HashMap<>();
    private int openers;
    private boolean heldOpen;
    /**
     * Last lid state sent to clients; updateLid compares against it, so repeated requests send
     * nothing.
     */
    @Getter
    private boolean open;

    public ChestLid(BaseBlockEntity chest) {
        this.chest = chest;
    }

    public boolean hasViewers() {
        return !this.viewers.isEmpty();
    }

    public int signal() {
        // One per counted viewer plus one for a hold, capped at 15: two players and a hold give 3,
        // twenty players give 15.
        return Math.min(15, this.openers + (this.heldOpen ? 1 : 0));
    }

    public void startOpen(CloudPlayer player) {
        boolean counts = !player.isSpectator();
        // putIfAbsent returns null only for a new viewer, so a repeat call or a spectator leaves
        // openers unchanged.
        if (this.viewers.putIfAbsent(player, counts) == null && counts) {
            int previous = this.signal();
            ++this.openers;
            this.updateSignal(previous);
            // The signal event may have ended this player's view, so the lid opens only if the
            // player is still a viewer.
            if (this.viewers.containsKey(player)) {
                this.updateLid(true);
            }
        }
    }

    public void stopOpen(CloudPlayer player) {
        // Only a counted viewer maps to TRUE, so spectators and unknown players never lower
        // openers.
        if (Boolean.TRUE.equals(this.viewers.remove(player))) {
            int previous = this.signal();
            --this.openers;
            this.updateSignal(previous);
            this.updateLid(this.openers > 0 || this.heldOpen);
        }
    }

    public void setOpen(boolean open) {
        int previous = this.signal();
        this.heldOpen = open;
        this.updateSignal(previous);
        this.updateLid(open || this.openers > 0);
    }

    public void closeViewers() {
        // Works on a copy so the viewer map can change while each player is closed.
        for (CloudPlayer player : List.copyOf(this.viewers.keySet())) {
            player.closeInventory(InventoryCloseReason.CANT_USE);
        }
    }

    private void updateLid(boolean open) {
        if (this.open == open || this.chest.isClosed() || this.chest.getLevel() == null) {
            return;
        }

        this.open = open;
        BlockEventPacket packet = new BlockEventPacket();
        packet.setBlockPosition(this.chest.getPosition());
        packet.setEventType(1);
        packet.setEventData(open ? 1 : 0);
        this.chest.getLevel().addChunkPacket(this.chest.getPosition(), packet);
        ChestBlockHandlers.playLidSound(this.chest, open);
    }

    private void updateSignal(int previous) {
        int current = this.signal();
        // Nothing fires unless the signal changed and the block type emits a signal.
        if (previous == current || this.chest.getLevel() == null
                || !VanillaChestBlocks.emitsSignal(this.chest.getBlockState().getType())) {
            return;
        }

        Block block = this.chest.getBlock();
        this.chest.getServer().getEventManager().fire(new BlockRedstoneEvent(block, previous, current));
        this.chest.getLevel().updateAroundRedstone(block.getPosition(), null);
        // The block below is updated too, with UP as the side facing the chest.
        this.chest.getLevel().updateAroundRedstone(Direction.DOWN.relative(block.getPosition()), Direction.UP);
    }
}
