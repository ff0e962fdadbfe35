/*
 * Holds the shared liquid constants, each built once from a parsed identifier; EMPTY stands for a
 * block with no liquid.
 */
package org.dravavex.api.block;

import lombok.experimental.UtilityClass;

import org.dravavex.api.util.Identifier;

@UtilityClass
public class LiquidTypes {
    public static final LiquidType EMPTY = new LiquidType(Identifier.parse("empty"));
    public static final LiquidType WATER = new LiquidType(Identifier.parse("water"));
    public static final LiquidType LAVA = new LiquidType(Identifier.parse("lava"));
}
