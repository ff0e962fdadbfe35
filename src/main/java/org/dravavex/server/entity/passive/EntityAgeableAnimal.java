/*
 * Tracks a signed age for animals: a negative value marks a baby counting up toward zero, a
 * positive value counts down toward zero, and zero stops the counter. Each base tick moves the age
 * by the elapsed ticks, clamped at zero, through setAge, which marks the chunk dirty when the
 * value changes on a valid entity. updateAge keeps the BABY flag and bounding box in step whenever
 * the sign crosses into or out of negative, and onMature runs once when a baby reaches zero.
 */
package org.dravavex.server.entity.passive;

import org.dravavex.api.entity.Ageable;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.level.Location;
import org.dravavex.nbt.NbtMap;
import org.dravavex.protocol.bedrock.data.entity.EntityFlag;
import org.dravavex.server.entity.data.CloudAgeableMobData;

public abstract class EntityAgeableAnimal extends Animal implements Ageable {

    // When false, an age of zero is stored as absent instead of 0
    private final boolean savesZeroAge;

    protected EntityAgeableAnimal(EntityType<?> type, Location location, CloudAgeableMobData state,
                                  boolean savesZeroAge) {
        super(type, location, state);
        this.savesZeroAge = savesZeroAge;
        // A fresh entity starts with no stored age, which getAge reads as 0.
        if (!savesZeroAge) {
            state.setAge(null);
        }
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        // Loading goes through updateAge rather than setAge, so it never marks the chunk dirty.
        updateAge(this.getInt(tag, "Age", 0));
        super.loadCustom(tag);
    }

    public int getAge() {
        Integer age = data().getAge();
        return age == null ? 0 : age;
    }

    public void setAge(int age) {
        boolean changed = getAge() != age;
        updateAge(age);
        if (changed && isValid()) {
            markChunkDirty();
        }
    }

    private void updateAge(int age) {
        boolean wasBaby = isBaby();
        boolean baby = age < 0;
        // For example, with savesZeroAge false, age 0 stores null and age -24000 stores -24000.
        data().setAge(age == 0 && !savesZeroAge ? null : age);
        // The flag and the bounding-box hook change only when baby status actually flips, not on
        // every age change.
        if (wasBaby != baby) {
            this.data.setFlag(EntityFlag.BABY, baby);
            onBabyStatusChanged(baby);
        }
    }

    protected void onBabyStatusChanged(boolean baby) {
        this.recalculateBoundingBox();
    }

    @Override
    public boolean entityBaseTick(int elapsedTicks) {
        boolean updated = super.entityBaseTick(elapsedTicks);
        return tickAge(elapsedTicks) || updated;
    }

    private boolean tickAge(int elapsedTicks) {
        int age = getAge();
        if (!this.isAlive() || elapsedTicks <= 0 || age == 0) {
            return false;
        }

        int nextAge;
        if (age < 0) {
            // The sum is done in long so a huge tick count cannot overflow; for example, age -100
            // with 250 elapsed gives min(0, 150) = 0.
            nextAge = (int) Math.min(0L, (long) age + elapsedTicks);
        } else {
            nextAge = Math.max(0, age - elapsedTicks);
        }
        this.setAge(nextAge);
        // Only a baby reaching zero counts as maturing; a positive age running down to zero does
        // not fire onMature.
        if (age < 0 && nextAge == 0) {
            onMature();
        }
        return true;
    }

    protected void onMature() {
    }
}
