/*
 * Describes an entity's bounding box sweeping linearly from one box to another, so that
 * intermediate boxes can be sampled.
 */
package org.dravavex.server.entity;

import org.dravavex.api.util.BoundingBox;

public record EntityMovementSegment(BoundingBox fromBox, BoundingBox toBox) {
    /**
     * Progress 0 gives fromBox and 1 gives toBox, each corner moving linearly.
     */
    public BoundingBox interpolate(float progress) {
        return new BoundingBox(
                interpolate(this.fromBox.getMinX(), this.toBox.getMinX(), progress),
                interpolate(this.fromBox.getMinY(), this.toBox.getMinY(), progress),
                interpolate(this.fromBox.getMinZ(), this.toBox.getMinZ(), progress),
                interpolate(this.fromBox.getMaxX(), this.toBox.getMaxX(), progress),
                interpolate(this.fromBox.getMaxY(), this.toBox.getMaxY(), progress),
                interpolate(this.fromBox.getMaxZ(), this.toBox.getMaxZ(), progress));
    }

    public int steps() {
        // Uses the largest displacement of the min corner on any axis, e.g. 1.3 blocks gives
        // ceil(5.2) = 6 steps; no movement still gives 1 step, and anything past 4 blocks is
        // capped at 16.
        float distance = Math.max(Math.max(Math.abs(this.toBox.getMinX() - this.fromBox.getMinX()), Math.abs(this.toBox.getMinY() - this.fromBox.getMinY())), Math.abs(this.toBox.getMinZ() - this.fromBox.getMinZ()));
        return Math.clamp((int) Math.ceil(distance * 4), 1, 16);
    }

    private static float interpolate(float from, float to, float progress) {
        return from + ((to - from) * progress);
    }
}
