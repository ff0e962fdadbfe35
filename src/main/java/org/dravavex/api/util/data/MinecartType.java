package org.dravavex.api.util.data;

/**
 * The kinds of minecart, by what they carry.
 */
public enum MinecartType {
    MINECART_HOPPER
}
