/*
 * Three mirroring choices: none, front to back, or left to right.
 */
package org.dravavex.api.util.data;

public enum BlockMirror {
    NONE,
    FRONT_BACK,
    LEFT_RIGHT
}
