package org.dravavex.server.map;

import lombok.Getter;

import org.dravavex.api.item.ItemDataComponents;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Level;
import org.dravavex.api.map.MapScale;
import org.dravavex.api.map.MapView;
import org.dravavex.server.player.CloudPlayer;

/**
 * A map of an area of a level centred on a block column.
 */
@Getter
public class CloudMapView implements MapView {

    private final long id;
    private final Level level;
    private final int centerX;
    private final int centerZ;
    private final MapScale scale;
    private final boolean locked;
    private final boolean trackingPosition;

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
     * Draws the map's pixels around the player. The server sends no map pixels to clients, so
     * nothing is drawn.
     */
    public void initializeTerrain(CloudPlayer player) {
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
