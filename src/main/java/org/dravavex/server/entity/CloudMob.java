/*
 * Keeps a mob's current target and drops it once it is no longer eligible. Eligibility is checked
 * on every base tick and again whenever the target is read, so callers never receive a target that
 * went stale between ticks. setTarget rejects ineligible entities with an exception, while null
 * simply clears the target.
 */
package org.dravavex.server.entity;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.LivingEntity;
import org.dravavex.api.entity.Mob;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.server.entity.data.CloudMobData;

public abstract class CloudMob extends CloudEquippedLivingEntity implements Mob {

    /**
     * Held as the server-side type so closed, alive and level checks can run on it; null means no
     * target.
     */
    private @Nullable CloudLivingEntity target;

    public CloudMob(EntityType<?> type, Location location) {
        this(type, location, new CloudMobData());
    }

    protected CloudMob(EntityType<?> type, Location location, CloudMobData state) {
        super(type, location, state);
    }

    @Override
    protected CloudMobData data() {
        // The cast holds because both constructors hand a CloudMobData to the superclass.
        return (CloudMobData) super.data();
    }

    @Override
    public final @Nullable LivingEntity getTarget() {
        this.clearInvalidTarget();
        return this.target;
    }

    @Override
    public final void setTarget(@Nullable LivingEntity target) {
        if (target == null) {
            this.target = null;
            return;
        }

        // Rejects any entity that is not a CloudLivingEntity, and any that fails the eligibility
        // checks, such as the mob itself or a creative player.
        if (!(target instanceof CloudLivingEntity living) || this.isInvalidTarget(living)) {
            throw new IllegalArgumentException("Target must be an eligible living entity in the same level");
        }

        this.target = living;
    }

    @Override
    public boolean entityBaseTick(int tickDiff) {
        boolean updated = super.entityBaseTick(tickDiff);
        // Runs after the superclass tick, so a target that died or changed level during that tick
        // is dropped in the same tick.
        this.clearInvalidTarget();
        return updated;
    }

    private void clearInvalidTarget() {
        if (this.isInvalidTarget(this.target)) {
            this.target = null;
        }
    }

    private boolean isInvalidTarget(@Nullable CloudLivingEntity target) {
        // Also depends on this mob's own state: a closed or dead mob treats every target as
        // invalid and so holds none.
        return target == null
                || target == this
                || this.isClosed()
                || !this.isAlive()
                || target.isClosed()
                || !target.isAlive()
                || target.getLevel() != this.getLevel()
                || target instanceof Player player && (player.isCreative() || player.isSpectator());
    }
}
