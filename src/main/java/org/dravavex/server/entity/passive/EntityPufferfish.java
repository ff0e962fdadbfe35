/*
 * Pufferfish water animal with a 0.35 by 0.35 box, a default max health of 3, and a pufferfish
 * bucket as its base bucket item.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.Pufferfish;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;

public class EntityPufferfish extends EntityWaterAnimal implements Pufferfish {

    public EntityPufferfish(EntityType<Pufferfish> entityType, Location location) {
        super(entityType, location);
    }

    public ItemStack getBaseBucketItem() {
        return ItemStack.from(ItemTypes.PUFFERFISH_BUCKET);
    }

    @Override
    protected String getDefaultName() {
        return "Pufferfish";
    }

    @Override
    public float getWidth() {
        return 0.35f;
    }

    @Override
    public float getHeight() {
        return 0.35f;
    }

    @Override
    protected void initEntity() {
        super.initEntity();
        // Runs after the superclass setup, so this value is the one left in place.
        this.setDefaultMaxHealth(3);
    }
}
