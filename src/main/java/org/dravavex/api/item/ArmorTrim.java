/*
 * Pairs a trim pattern id string with a material id string.
 */
package org.dravavex.api.item;

public record ArmorTrim(String patternId, String materialId) {
}
