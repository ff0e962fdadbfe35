/*
 * Keeps an amount of experience lying in the level, stored as a short under "experience value".
 * Each base tick removes the orb once its age passes 6000 ticks. Otherwise the tick pulls the
 * motion down by gravity, moves the orb by it, and keeps 98% of the motion for the next tick.
 */
package org.dravavex.server.entity.misc;

import java.util.Set;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.misc.ExperienceOrb;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.level.Location;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.entity.CloudEntity;

/**
 * Experience lying in a level, gone after five minutes.
 */
public class EntityExperienceOrb extends CloudEntity implements ExperienceOrb {

    private static final int DESPAWN_TICKS = 6000;

    private int experience;

    public EntityExperienceOrb(EntityType<ExperienceOrb> type, Location location) {
        super(type, location);
    }

    @Override
    public int getExperience() {
        return this.experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    @Override
    public float getWidth() {
        return 0.25f;
    }

    @Override
    public float getHeight() {
        return 0.25f;
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        super.loadCustom(tag);
        this.experience = tag.getShort("experience value", (short) 0);
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        tag.putShort("experience value", (short) this.experience);
    }

    @Override
    protected Set<String> customKeys() {
        return Set.of("experience value");
    }

    @Override
    public boolean entityBaseTick(int tickDiff) {
        super.entityBaseTick(tickDiff);
        if (this.age > DESPAWN_TICKS) {
            this.remove(EntityRemoveCause.DESPAWN);
            return false;
        }
        // Gravity is added before the move, so this tick's step already includes this tick's fall.
        this.motion = this.motion.sub(0, this.getGravity(), 0);
        this.move(this.motion);
        // Damping comes after the move: a downward speed of 0.5 becomes 0.49 for the next tick.
        this.motion = this.motion.mul(0.98f);
        // The move may close the orb, so the result reports whether it still exists after this
        // tick.
        return !this.isClosed();
    }
}
