/*
 * An immutable Lombok value holding a level, a position and a facing. The from factories set yaw
 * and pitch to 0 when none are given, and the getters read x, y and z from the position.
 */
package org.dravavex.api.level;

import lombok.Value;

import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;

/**
 * A point of a level with a facing: yaw and pitch in degrees.
 */
@Value
public class Location {
    Level level;
    Vector3f position;
    float yaw;
    float pitch;

    public static Location from(Vector3f position, Level level) {
        // The @Value constructor takes the fields in declared order, level first, while these
        // factories take the level last.
        return new Location(level, position, 0, 0);
    }

    public static Location from(Vector3i position, Level level) {
        // Uses the integer coordinates as they are, with no 0.5 offset to the block's centre.
        return from(position.toFloat(), level);
    }

    public static Location from(Vector3f position, float yaw, float pitch, Level level) {
        return new Location(level, position, yaw, pitch);
    }

    public static Location from(float x, float y, float z, float yaw, float pitch, Level level) {
        return new Location(level, Vector3f.from(x, y, z), yaw, pitch);
    }

    public float getX() {
        return this.position.getX();
    }

    public float getY() {
        return this.position.getY();
    }

    public float getZ() {
        return this.position.getZ();
    }
}
