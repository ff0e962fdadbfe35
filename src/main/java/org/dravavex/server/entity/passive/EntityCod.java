/*
 * Cod water animal with a 0.5 by 0.2 box, a default max health of 3, and a cod bucket as its base
 * bucket item.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.Cod;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;

public class EntityCod extends EntityWaterAnimal implements Cod {

    public EntityCod(EntityType<Cod> entityType, Location location) {
        super(entityType, location);
    }

    public ItemStack getBaseBucketItem() {
        return ItemStack.from(ItemTypes.COD_BUCKET);
    }

    @Override
    protected String getDefaultName() {
        return "Cod";
    }

    @Override
    public float getWidth() {
        return 0.5f;
    }

    @Override
    public float getHeight() {
        return 0.2f;
    }

    @Override
    protected void initEntity() {
        super.initEntity();
        // Runs after the superclass setup, so this value is the one left in place.
        this.setDefaultMaxHealth(3);
    }
}
