package org.dravavex.api.entity;

import net.kyori.adventure.text.Component;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.event.entity.TeleportCause;
import org.dravavex.api.level.Level;
import org.dravavex.api.level.Location;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.math.vector.Vector3f;

/**
 * Something in a level that is not a block.
 */
public interface Entity {

    EntityType<?> getType();

    Level getLevel();

    Vector3f getPosition();

    Location getLocation();

    float getYaw();

    float getPitch();

    /**
     * The unit vector the entity looks along.
     */
    Vector3f getDirectionVector();

    BoundingBox getBoundingBox();

    float getWidth();

    float getHeight();

    /**
     * The id the entity keeps across saves.
     */
    long getUniqueId();

    /**
     * What the entity rides, if anything.
     */
    @Nullable Entity getVehicle();

    boolean isOnGround();

    boolean isAlive();

    /**
     * Whether the entity has been removed from its level for good.
     */
    boolean isClosed();

    /**
     * Whether the entity is in its level: spawned and not removed.
     */
    boolean isValid();

    @Nullable Component customName();

    void customName(@Nullable Component name);

    void setCustomNameVisible(boolean visible);

    /**
     * Sets the entity burning for at least the seconds.
     */
    void setOnFire(int seconds);

    boolean isOnFire();

    /**
     * Puts out the fire the entity burns with.
     */
    void extinguish();

    /**
     * Kills the entity as if by damage.
     */
    void kill();

    /**
     * Puts a new entity in its level, unless a listener of the spawn event refuses; false when it
     * did not go in.
     */
    boolean spawn();

    /**
     * The entity's custom name, else the name of its kind.
     */
    String getName();

    /**
     * Moves the entity at once to the location, in its level; false when it cannot go.
     */
    boolean teleport(Location location, TeleportCause cause);
}
