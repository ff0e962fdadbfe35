/*
 * Two slots, bottom then top: the reverse of SlabType's order.
 */
package org.dravavex.api.util.data;

public enum SlabSlot {
    BOTTOM,
    TOP
}
