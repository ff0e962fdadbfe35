/*
 * Four rotations: none, quarter or half turn clockwise, or counterclockwise quarter.
 */
package org.dravavex.api.util.data;

public enum BlockRotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90
}
