/*
 * Two hinge sides, left and right, with left holding ordinal zero.
 */
package org.dravavex.api.util.data;

public enum DoorHinge {
    LEFT,
    RIGHT
}
