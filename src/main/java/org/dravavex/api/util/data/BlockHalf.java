/*
 * Two values, top and bottom, with top holding ordinal zero.
 */
package org.dravavex.api.util.data;

public enum BlockHalf {
    TOP,
    BOTTOM
}
