/*
 * Hands out map views under ids from one shared counter and keeps each view in a concurrent map,
 * so it can be looked up by id later. Both create and copy go through add, so every view they make
 * is registered before it is returned.
 */
package org.dravavex.server.map;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.dravavex.api.level.Level;
import org.dravavex.api.map.MapScale;
import org.dravavex.api.map.MapView;

/**
 * The maps of the server, by id.
 */
public class CloudMapManager {

    private final Map<Long, CloudMapView> maps = new ConcurrentHashMap<>();
    /**
     * Starts at 1, so the first map is id 1. getAndIncrement gives each call its own id, even when
     * maps are created from several threads at once.
     */
    private final AtomicLong nextId = new AtomicLong(1);

    public Optional<MapView> get(long id) {
        return Optional.ofNullable(this.maps.get(id));
    }

    public CloudMapView create(Level level, int centerX, int centerZ, MapScale scale, boolean trackingPosition) {
        return add(new CloudMapView(this.nextId.getAndIncrement(), level, centerX, centerZ, scale, false, trackingPosition));
    }

    /**
     * A new map of the same area as {@code original}, with its own scale, lock and tracking.
     */
    public CloudMapView copy(MapView original, MapScale scale, boolean locked, boolean trackingPosition) {
        // Only the level and centre are taken from the original; scale, lock and tracking come
        // from the arguments.
        CloudMapView map = (CloudMapView) original;
        return add(new CloudMapView(this.nextId.getAndIncrement(), map.getLevel(), map.getCenterX(),
                map.getCenterZ(), scale, locked, trackingPosition));
    }

    private CloudMapView add(CloudMapView map) {
        this.maps.put(map.getId(), map);
        return map;
    }
}
