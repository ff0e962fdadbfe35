/*
 * Three values: the default plant, or a double plant's top or bottom.
 */
package org.dravavex.api.util.data;

public enum SeaGrassType {
    DEFAULT,
    DOUBLE_TOP,
    DOUBLE_BOTTOM
}
