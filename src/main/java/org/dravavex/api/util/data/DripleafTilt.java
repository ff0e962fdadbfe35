/*
 * Four tilt stages in order: none, unstable, partial, then full tilt.
 */
package org.dravavex.api.util.data;

public enum DripleafTilt {
    NONE,
    UNSTABLE,
    PARTIAL_TILT,
    FULL_TILT
}
