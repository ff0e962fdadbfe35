/*
 * Three bucket contents: water, lava or powder snow, in this order.
 */
package org.dravavex.api.util.data;

public enum Bucket {
    WATER,
    LAVA,
    POWDER_SNOW
}
