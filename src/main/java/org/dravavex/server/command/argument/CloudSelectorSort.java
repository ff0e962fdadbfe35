package org.dravavex.server.command.argument;

/**
 * Sort order applied to selector candidates.
 */
public enum CloudSelectorSort {
    /**
     * Keeps the candidates' order.
     */
    ARBITRARY,
    /**
     * Sorts nearest first.
     */
    NEAREST,
    /**
     * Sorts farthest first.
     */
    FURTHEST,
    /**
     * Randomizes the candidate order.
     */
    RANDOM
}
