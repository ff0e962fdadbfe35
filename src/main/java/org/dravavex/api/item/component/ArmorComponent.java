/*
 * Holds an item's armor values: defense, toughness and knockback resistance.
 */
package org.dravavex.api.item.component;

public record ArmorComponent(int defense, float toughness, float knockbackResistance) {
}
