package org.dravavex.api.entity;

import org.dravavex.api.item.ItemStack;

/**
 * An entity that two of its kind, fed, can breed.
 */
public interface Breedable extends Ageable {

    boolean isBreedingItem(ItemStack item);
}
