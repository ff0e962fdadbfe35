package org.dravavex.api.util.data;

/**
 * The kind of tree a sapling or propagule grows into.
 */
public enum TreeType {
    MANGROVE
}
