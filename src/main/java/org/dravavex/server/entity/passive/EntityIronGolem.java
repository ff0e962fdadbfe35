/*
 * Iron golem mob with a 1.4 by 1.4 by 2.7 box and 100 default max health, which starts at full
 * health. Its default interaction only handles applying a name tag.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.passive.IronGolem;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.entity.CloudMob;
import org.dravavex.server.entity.component.MobNameTagInteraction;

public class EntityIronGolem extends CloudMob implements IronGolem {

    public EntityIronGolem(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected void initEntity() {
        super.initEntity();
        this.setDefaultMaxHealth(100);
        // Health is raised to match the new maximum, so a newly set-up golem starts full.
        this.setHealth(100f);
    }

    @Override
    public float getWidth() {
        return 1.4f;
    }

    @Override
    public float getLength() {
        // The footprint is square.
        return getWidth();
    }

    @Override
    public float getHeight() {
        return 2.7f;
    }

    @Override
    protected boolean interactDefault(Player player, ItemStack item, Vector3f clickedPos) {
        // Does not fall back to the superclass interaction, so any item other than what the name
        // tag helper accepts does nothing here.
        return MobNameTagInteraction.tryApply(this, player, item);
    }
}
