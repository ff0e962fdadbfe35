/*
 * Five thickness values: tip, frustum, middle, base and merge, in order.
 */
package org.dravavex.api.util.data;

public enum DripstoneThickness {
    TIP,
    FRUSTUM,
    MIDDLE,
    BASE,
    MERGE
}
