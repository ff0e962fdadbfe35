package org.dravavex.api.map;

/**
 * How much of a level a map shows: from one block a pixel (CLOSEST) to sixteen (FARTHEST).
 */
public enum MapScale {
    CLOSEST,
    CLOSE,
    NORMAL,
    FAR,
    FARTHEST
}
