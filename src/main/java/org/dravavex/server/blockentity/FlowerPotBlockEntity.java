/*
 * Holds the block state of the plant in a flower pot inside a CloudFlowerPotData record shared
 * with the base class. The record keeps null for an empty pot, while the getter and setter trade
 * in air. Only a real change marks the entity dirty and queues an update for clients.
 */
package org.dravavex.server.blockentity;

import java.util.Objects;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockStates;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.FlowerPot;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.blockentity.data.CloudFlowerPotData;

/**
 * The plant in a flower pot, shown to the players.
 */
public class FlowerPotBlockEntity extends BaseBlockEntity implements FlowerPot {

    private final CloudFlowerPotData persistenceState;

    public FlowerPotBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        this(type, chunk, position, new CloudFlowerPotData());
    }

    private FlowerPotBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position, CloudFlowerPotData state) {
        super(type, chunk, position, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudFlowerPotData data() {
        return this.persistenceState;
    }

    @Override
    public BlockState getPlant() {
        // An empty pot stores null, which callers see as AIR.
        return Objects.requireNonNullElse(this.data().getPlant(), BlockStates.AIR);
    }

    /**
     * Air empties the pot.
     */
    @Override
    public void setPlant(BlockState plant) {
        // Air is matched by identity and stored as null, so calling setPlant(AIR) on an empty pot
        // compares null with null and does nothing.
        BlockState stored = plant == BlockStates.AIR ? null : plant;
        if (!Objects.equals(this.data().getPlant(), stored)) {
            this.data().setPlant(stored);
            this.setDirty();
            this.queueClientUpdate();
        }
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }
}
