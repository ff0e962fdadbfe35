/*
 * Two comparator modes, compare and subtract, with compare as ordinal zero.
 */
package org.dravavex.api.util.data;

public enum ComparatorMode {
    COMPARE,
    SUBTRACT
}
