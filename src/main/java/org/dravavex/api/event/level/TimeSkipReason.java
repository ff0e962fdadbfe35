package org.dravavex.api.event.level;

/**
 * Why the time of a level is moved.
 */
public enum TimeSkipReason {
    CUSTOM
}
