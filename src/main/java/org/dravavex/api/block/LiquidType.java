/*
 * Names a liquid by its identifier; two liquids are of one family when their identifiers are
 * equal.
 */
package org.dravavex.api.block;

import org.dravavex.api.util.Identifier;

/**
 * A kind of liquid.
 */
public record LiquidType(Identifier id) {

    public boolean isSameFamily(LiquidType other) {
        return this.id.equals(other.id);
    }
}
