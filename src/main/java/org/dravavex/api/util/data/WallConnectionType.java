/*
 * Three connection values, none, short and tall, in declaration order.
 */
package org.dravavex.api.util.data;

public enum WallConnectionType {
    NONE,
    SHORT,
    TALL
}
