package org.dravavex.api.potion;

import java.util.List;

import lombok.Value;

import org.dravavex.api.util.Identifier;

/**
 * A kind of potion and the effects it gives.
 */
@Value
public class PotionType {
    Identifier id;
    List<PotionEffect> effects;
}
