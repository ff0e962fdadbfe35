package org.dravavex.api.block;

/**
 * How much of a face must be sturdy to hold a block: all of it, or its centre.
 */
public enum SupportType {
    FULL,
    CENTER
}
