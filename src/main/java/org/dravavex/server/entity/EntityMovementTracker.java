/*
 * Remembers the last transform and velocity sent for an entity and emits movement or motion
 * updates only when the current values differ by more than fixed thresholds. resetTransform moves
 * only the stored baseline and does not touch the entity.
 */
package org.dravavex.server.entity;

import org.dravavex.math.vector.Vector3f;

public class EntityMovementTracker {
    /**
     * Squared thresholds: position changes above 0.01 blocks, combined rotation above 1 degree,
     * and velocity changes above 0.05.
     */
    private static final float POSITION_THRESHOLD_SQUARED = 0.0001f;
    private static final float ROTATION_THRESHOLD_SQUARED = 1f;
    private static final float VELOCITY_THRESHOLD_SQUARED = 0.0025f;

    private Vector3f position = Vector3f.ZERO;
    private Vector3f velocity = Vector3f.ZERO;
    private float yaw;
    private float pitch;

    public void resetTransform(Vector3f position, float yaw, float pitch) {
        this.position = position;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void publishChanges(CloudEntity entity) {
        Vector3f position = entity.getPosition();
        float yaw = entity.getYaw();
        float pitch = entity.getPitch();
        // Wraps the yaw difference into -180..180, so going from 359 to 1 counts as 2 degrees and
        // not -358.
        float yawDelta = (float) Math.IEEEremainder(yaw - this.yaw, 360);
        float pitchDelta = pitch - this.pitch;
        if (position.distanceSquared(this.position) > POSITION_THRESHOLD_SQUARED || (yawDelta * yawDelta) + (pitchDelta * pitchDelta) > ROTATION_THRESHOLD_SQUARED) {
            this.resetTransform(position, yaw, pitch);
            // The sent y is raised by the entity's base offset.
            entity.addMovement(position.getX(), position.getY() + entity.getBaseOffset(), position.getZ(), yaw, pitch, yaw);
        }
        Vector3f velocity = entity.getMotion();
        float velocityDelta = velocity.distanceSquared(this.velocity);
        // A velocity change that brings the speed down to near zero is still published even when
        // it is below the velocity threshold, so coming to rest is not lost.
        boolean stopped = velocityDelta > POSITION_THRESHOLD_SQUARED && velocity.lengthSquared() <= POSITION_THRESHOLD_SQUARED;
        if (velocityDelta > VELOCITY_THRESHOLD_SQUARED || stopped) {
            this.velocity = velocity;
            entity.addMotion(velocity);
        }
    }
}
