/*
 * Three values, none, side and up, with none as ordinal zero.
 */
package org.dravavex.api.util.data;

public enum RedstoneSide {
    NONE,
    SIDE,
    UP
}
