package org.dravavex.server.map;

import lombok.Getter;

import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.map.MapScale;
import org.dravavex.api.map.MapView;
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
     * The colour of each of the map's 128 by 128 pixels, row by row from the north-west, as ARGB; 0
     * where nothing is drawn yet.
     */
    private final int[] colors = new int[SIZE * SIZE];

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
     * One filled map item showing this map.
     */
    public ItemStack createItem() {
        return ItemStack.builder(ItemTypes.FILLED_MAP)
                .setData(ItemDataComponents.MAP_ID, this.id)
                .setData(ItemDataComponents.MAP_TRACKING_POSITION, this.trackingPosition)
                .build();
    }

    /**
     * Draws the part of the map the player sees: each column of a loaded chunk within the player's
     * view takes the map colour of its highest block.
     */
    public void initializeTerrain(CloudPlayer player) {
        CloudChunk center = player.getChunk();
        if (center == null || player.getLevel() != this.level) {
            return;
        }
        int radius = player.getServer().getConfig().getViewDistance();
        int blocksPerPixel = 1 << this.scale.ordinal();
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                int x = this.centerX + (column - SIZE / 2) * blocksPerPixel;
                int z = this.centerZ + (row - SIZE / 2) * blocksPerPixel;
                if (Math.abs((x >> 4) - center.getX()) > radius || Math.abs((z >> 4) - center.getZ()) > radius
                        || !(this.level.getLoadedChunk(x >> 4, z >> 4) instanceof CloudChunk chunk)) {
                    continue;
                }
                int y = chunk.getHighestBlock(x & 0xF, z & 0xF);
                if (y >= this.level.getMinHeight()) {
                    this.colors[row * SIZE + column] = chunk.getBlockState(x & 0xF, y, z & 0xF).getMapColor().getRGB();
                }
            }
        }
    }
}
