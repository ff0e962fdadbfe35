/*
 * Three slab states, top, bottom or double, with top as ordinal zero.
 */
package org.dravavex.api.util.data;

public enum SlabType {
    TOP,
    BOTTOM,
    DOUBLE
}
