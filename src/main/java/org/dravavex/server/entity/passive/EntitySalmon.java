/*
 * Salmon water animal with a 0.7 by 0.4 box, a default max health of 3, and a salmon bucket as its
 * base bucket item.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.Salmon;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;

public class EntitySalmon extends EntityWaterAnimal implements Salmon {

    public EntitySalmon(EntityType<Salmon> entityType, Location location) {
        super(entityType, location);
    }

    public ItemStack getBaseBucketItem() {
        return ItemStack.from(ItemTypes.SALMON_BUCKET);
    }

    @Override
    protected String getDefaultName() {
        return "Salmon";
    }

    @Override
    public float getWidth() {
        return 0.7f;
    }

    @Override
    public float getHeight() {
        return 0.4f;
    }

    @Override
    protected void initEntity() {
        super.initEntity();
        // Runs after the superclass setup, so this value is the one left in place.
        this.setDefaultMaxHealth(3);
    }
}
