package org.dravavex.api.map;

/**
 * A map drawn of a level, as filled map items refer to it by id.
 */
public interface MapView {

    long getId();

    MapScale getScale();

    /**
     * A locked map is drawn no further.
     */
    boolean isLocked();

    /**
     * Whether the map marks where its holders are.
     */
    boolean isTrackingPosition();
}
