/*
 * Tracks the highest height reached so far; distanceTo gives the drop from that peak and never
 * returns a negative value, e.g. peak 10 and height 3 give 7.
 */
package org.dravavex.server.entity;

public record FallTrajectory(float peak) {
    public FallTrajectory advance(float height) {
        return new FallTrajectory(Math.max(this.peak, height));
    }

    public FallTrajectory translated(float displacement) {
        return new FallTrajectory(this.peak + displacement);
    }

    public float distanceTo(float height) {
        return Math.max(0f, this.peak - height);
    }
}
