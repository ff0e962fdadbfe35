package org.dravavex.api.blockentity;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.potion.PotionForm;
import org.dravavex.api.potion.PotionType;

/**
 * What a cauldron holds: a potion of a form, or without a potion, water of a custom colour or
 * plain.
 */
public record CauldronContents(@Nullable PotionType potion, PotionForm form, @Nullable Integer color) {

    public static final CauldronContents PLAIN = new CauldronContents(null, PotionForm.DRINKABLE, null);
}
