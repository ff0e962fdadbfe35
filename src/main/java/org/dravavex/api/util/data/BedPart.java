/*
 * Two values that tell the head of a bed from its foot.
 */
package org.dravavex.api.util.data;

public enum BedPart {
    HEAD,
    FOOT
}
