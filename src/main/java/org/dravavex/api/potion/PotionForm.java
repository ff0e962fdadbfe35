/*
 * Three potion forms as plain constants, with no data or behaviour.
 */
package org.dravavex.api.potion;

public enum PotionForm {
    DRINKABLE,
    SPLASH,
    LINGERING
}
