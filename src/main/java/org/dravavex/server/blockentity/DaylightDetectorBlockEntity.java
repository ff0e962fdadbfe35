package org.dravavex.server.blockentity;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTraits;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.level.light.SkyLightEngine;

/**
 * A daylight detector; its signal is kept in its block state.
 */
public class DaylightDetectorBlockEntity extends BaseBlockEntity {

    private static final int INTERVAL = 20;

    public DaylightDetectorBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        super(type, chunk, position);
    }

    /**
     * Once a second, the sky light at the detector for the time of day, turned over for the inverted
     * detector, becomes the signal of its block; the blocks around hear of a change.
     */
    @Override
    public boolean onUpdate() {
        if (this.isClosed() || !this.isValid()) {
            return false;
        }
        super.onUpdate();
        if (this.getLevel().getGameTime() % INTERVAL == 0) {
            Vector3i position = this.getPosition();
            int light = Math.max(0, this.getLevel().getSkyLightAt(position.getX(), position.getY(), position.getZ())
                    - SkyLightEngine.skyDarkness(this.getLevel().getDefaultClock().getTotalTicks(), 0, 0));
            BlockState state = this.getBlockState();
            int signal = state.getType() == BlockTypes.DAYLIGHT_DETECTOR_INVERTED ? 15 - light : light;
            if (state.ensureTrait(BlockTraits.REDSTONE_SIGNAL) != signal) {
                this.getLevel().setBlockState(position, state.withTrait(BlockTraits.REDSTONE_SIGNAL, signal), false, false);
                this.getLevel().updateAroundRedstone(position, null);
            }
        }
        return true;
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        if (this.hasCustomName()) {
            tag.putString("CustomName", this.getCustomName());
        }
    }
}
