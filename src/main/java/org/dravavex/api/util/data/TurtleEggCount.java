/*
 * Four values for one to four eggs; each ordinal is its count minus one.
 */
package org.dravavex.api.util.data;

public enum TurtleEggCount {
    ONE_EGG,
    TWO_EGG,
    THREE_EGG,
    FOUR_EGG
}
