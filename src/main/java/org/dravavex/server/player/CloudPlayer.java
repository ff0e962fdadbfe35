package org.dravavex.server.player;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.event.inventory.InventoryCloseReason;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.protocol.bedrock.packet.BedrockPacket;
import org.dravavex.server.entity.CloudLivingEntity;

/**
 * A connected player, as an entity of its level.
 */
public abstract class CloudPlayer extends CloudLivingEntity implements Player {

    protected CloudPlayer(EntityType<?> type, Location location) {
        super(type, location);
    }

    public abstract void sendPacket(BedrockPacket packet);

    public abstract boolean isConnected();

    /**
     * Whether the player is in its level, past the join.
     */
    public abstract boolean isSpawned();

    /**
     * Whether the chunk was sent to the player.
     */
    public abstract boolean isChunkSent(int chunkX, int chunkZ);

    /**
     * Closes the screen the player has open, if any, as the player would.
     */
    public abstract void closeInventory();

    public abstract void closeInventory(InventoryCloseReason reason);

    /**
     * Whether the entity is beyond the player's reach: in another level, or farther than a player
     * can reach, a little farther in creative mode.
     */
    public boolean isEntityOutOfReach(Entity entity) {
        double reach = this.isCreative() ? 13 : 7;
        return entity.getLevel() != this.getLevel()
                || entity.getPosition().distanceSquared(this.getPosition().add(0, 1.62f, 0)) > reach * reach;
    }
}
