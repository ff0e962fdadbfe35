/*
 * Shared base for cow-like breedable animals: maximum health 10, leather and beef drops, and a
 * baby hitbox that is half the adult size in both width and height.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.AbstractCow;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;

public abstract class EntityAbstractCow extends EntityBreedableAnimal implements AbstractCow {

    protected EntityAbstractCow(EntityType<? extends AbstractCow> type, Location location) {
        super(type, location);
    }

    @Override
    protected void initEntity() {
        super.initEntity();

        this.setDefaultMaxHealth(10);
    }

    @Override
    public float getWidth() {
        return this.isBaby() ? 0.45f : 0.9f;
    }

    @Override
    public float getHeight() {
        return this.isBaby() ? 0.7f : 1.4f;
    }

    @Override
    public ItemStack[] getDrops() {
        return new ItemStack[]{ItemStack.from(ItemTypes.LEATHER), ItemStack.from(ItemTypes.BEEF)};
    }
}
