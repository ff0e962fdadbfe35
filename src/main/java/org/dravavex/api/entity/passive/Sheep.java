package org.dravavex.api.entity.passive;

import org.dravavex.api.entity.Breedable;
import org.dravavex.api.entity.Shearable;
import org.dravavex.api.util.data.DyeColor;

/**
 * A sheep, with wool of a colour that shears take.
 */
public interface Sheep extends Breedable, Shearable {

    DyeColor getColor();

    void setColor(DyeColor color);
}
