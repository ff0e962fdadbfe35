package org.dravavex.api.potion;

import lombok.Value;

import org.dravavex.api.util.Identifier;

/**
 * A kind of status effect, with its particle colour; an instant effect acts once instead of over time.
 */
@Value
public class EffectType {
    Identifier id;
    int color;
    boolean instant;
}
