package org.dravavex.api.entity.projectile;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.potion.PotionType;

/**
 * A thrown potion, splashing its effects where it lands.
 */
public interface ThrownPotion extends Entity {

    PotionType getPotionType();

    void setPotionType(PotionType type);
}
