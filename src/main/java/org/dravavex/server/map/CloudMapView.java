package org.dravavex.server.map;

import lombok.AccessLevel;
import lombok.Getter;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.map.MapScale;
import org.dravavex.api.map.MapView;
import org.dravavex.server.level.CloudLevel;
import org.dravavex.server.level.chunk.CloudChunk;
import org.dravavex.server.player.CloudPlayer;

/**
 * A map of an area of a level centred on a block column.
 */
@Getter
public class CloudMapView implements MapView {

    private static final int SIZE = 128;

    private final long id;
    private final Level level;
    private final int centerX;
    private final int centerZ;
    private final MapScale scale;
    private final boolean locked;
    private final boolean trackingPosition;
    /**
     * The top block of the column under each pixel drawn, row by row; null where none was drawn.
     */
    @Getter(AccessLevel.NONE)
    private final BlockState[] terrain = new BlockState[SIZE * SIZE];

    public CloudMapView(long id, Level level, int centerX, int centerZ, MapScale scale, boolean locked, boolean trackingPosition) {
        this.id = id;
        this.level = level;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.locked = locked;
        this.trackingPosition = trackingPosition;
    }

    /**
     * Draws the pixels whose columns lie in loaded chunks within the view distance of the player.
     */
    public void initializeTerrain(CloudPlayer player) {
        if (!(this.level instanceof CloudLevel cloudLevel) || player.getLevel() != this.level) {
            return;
        }
        int step = 1 << this.scale.ordinal();
        int reach = (player.getServer().getConfig().getViewDistance() + 1) * 16;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                int x = this.centerX + (column - SIZE / 2) * step;
                int z = this.centerZ + (row - SIZE / 2) * step;
                CloudChunk chunk = cloudLevel.getLoadedChunk(x >> 4, z >> 4);
                if (chunk == null || Math.abs(x - player.getPosition().getFloorX()) > reach
                        || Math.abs(z - player.getPosition().getFloorZ()) > reach) {
                    continue;
                }
                int y = chunk.getHighestBlock(x & 15, z & 15);
                if (y >= cloudLevel.getMinHeight()) {
                    this.terrain[row * SIZE + column] = chunk.getBlockState(x & 15, y, z & 15);
                }
            }
        }
    }

    /**
     * One filled map item showing this map.
     */
    public ItemStack createItem() {
        return ItemStack.builder(ItemTypes.FILLED_MAP)
                .setData(ItemDataComponents.MAP_ID, this.id)
                .setData(ItemDataComponents.MAP_TRACKING_POSITION, this.trackingPosition)
                .build();
    }
}
