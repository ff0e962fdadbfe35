/*
 * Adds breeding to ageable animals by delegating to an AnimalBreeding helper, which is given
 * callbacks to toggle the IN_LOVE flag and to spawn offspring through this entity's spawn. Zero
 * age is stored as absent. Love state is cleared on load, on any accepted damage, and whenever the
 * age is set to a nonzero value. Spawning and restoring from storage are refused while the helper
 * reports pending offspring.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.Breedable;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.event.entity.EntitySpawnEvent;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.entity.EntityFlag;
import org.dravavex.server.entity.data.CloudAgeableMobData;
import org.dravavex.server.event.entity.CloudEntityDamageEvent;

public abstract class EntityBreedableAnimal extends EntityAgeableAnimal implements Breedable {

    /**
     * The field initializer runs before the constructor body, so the helper holds a reference to
     * this entity before the superclass constructor's setup is complete.
     */
    private final AnimalBreeding breeding = new AnimalBreeding(
            this,
            value -> this.data.setFlag(EntityFlag.IN_LOVE, value),
            this::spawn
    );

    protected EntityBreedableAnimal(EntityType<?> type, Location location) {
        super(type, location, new CloudAgeableMobData(), false);
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        // Love is cleared before the age is loaded, so a loaded entity never keeps love state from
        // before.
        breeding.resetLove();
        super.loadCustom(tag);
    }

    @Override
    public void setAge(int age) {
        super.setAge(age);
        // A baby, or an animal that has just bred, must not stay in love.
        if (age != 0) {
            breeding.resetLove();
        }
    }

    public boolean canBreed() {
        // Only a living adult with age exactly 0 can breed; both the baby (negative) and cooldown
        // (positive) ages block it.
        return this.isAlive() && this.getAge() == 0;
    }

    public boolean isInLove() {
        return breeding.isInLove();
    }

    @Override
    public boolean isBreedingItem(ItemStack item) {
        return item.getType() == ItemTypes.WHEAT;
    }

    @Override
    protected boolean interactDefault(Player player, ItemStack item, Vector3f clickedPos) {
        if (breeding.feed(player, item)) {
            return true;
        }
        return super.interactDefault(player, item, clickedPos);
    }

    @Override
    public boolean entityBaseTick(int elapsedTicks) {
        boolean updated = super.entityBaseTick(elapsedTicks);
        breeding.tick(elapsedTicks);
        // Reports more ticks needed while in love, even when nothing else changed, so the breeding
        // helper keeps being ticked.
        return isInLove() || updated;
    }

    @Override
    protected void onDamageAccepted(CloudEntityDamageEvent event) {
        breeding.resetLove();
        super.onDamageAccepted(event);
    }

    @Override
    public boolean spawn(EntitySpawnEvent event) {
        // The short-circuit skips the superclass spawn entirely while offspring are pending.
        return !breeding.isPendingOffspring() && super.spawn(event);
    }

    @Override
    public void restoreFromStorage() {
        if (breeding.isPendingOffspring()) {
            throw new IllegalStateException("Breeding offspring cannot be restored before spawning");
        }
        super.restoreFromStorage();
    }

    public AnimalBreeding breeding() {
        return breeding;
    }
}
