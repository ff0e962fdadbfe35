/*
 * Three crack levels in rising order: none, cracked, then most cracked.
 */
package org.dravavex.api.util.data;

public enum CrackedState {
    NO_CRACKS,
    CRACKED,
    MAX_CRACKED
}
