/*
 * Holds shared identifiers, each parsed once when the class loads.
 */
package org.dravavex.api.util;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Identifiers {
    public static final Identifier AIR = Identifier.parse("minecraft:air");
}
