package org.dravavex.api.block;

/**
 * The two contents of a position: the block itself, and what it holds, such as water.
 */
public enum BlockLayer {
    PRIMARY,
    SECONDARY
}
