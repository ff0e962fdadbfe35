/*
 * A large fireball whose explosion yield and incendiary setting are kept in persistence data. A
 * missing or invalid value falls back to a yield of 1.0 and incendiary true. Hitting an entity
 * deals 6 damage. After any hit it explodes at its position, removes itself, and breaks blocks or
 * starts fire only when the mobGriefing game rule is on.
 */
package org.dravavex.server.entity.projectile;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.projectile.LargeFireball;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.level.ExplosionBlockInteraction;
import org.dravavex.api.level.ExplosionSettings;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRule;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.data.CloudLargeFireballData;

public class EntityLargeFireball extends EntityProjectile implements LargeFireball {

    private static final float IMPACT_DAMAGE = 6.0f;
    private static final float DEFAULT_YIELD = 1.0f;

    private final CloudLargeFireballData persistenceState;

    public EntityLargeFireball(EntityType<?> entityType, Location location) {
        CloudLargeFireballData state = new CloudLargeFireballData();
        super(entityType, location, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudLargeFireballData data() {
        return this.persistenceState;
    }

    public float getYield() {
        Float yield = this.data().getExplosionYield();
        // A stored value that is null, NaN, infinite or negative reads as 1.0.
        return yield == null || !Float.isFinite(yield) || yield < 0 ? DEFAULT_YIELD : yield;
    }

    public void setYield(float yield) {
        // The setter rejects exactly the values the getter would replace, so a value that is
        // accepted is always read back unchanged.
        if (!Float.isFinite(yield) || yield < 0) {
            throw new IllegalArgumentException("Explosion radius must be finite and non-negative");
        }
        this.data().setExplosionYield(yield);
        // Marking the chunk dirty means the changed value is saved with the chunk.
        this.markChunkDirty();
    }

    public boolean isIncendiary() {
        Boolean incendiary = this.data().getIncendiary();
        // An unset flag counts as incendiary.
        return incendiary == null || incendiary;
    }

    public void setIsIncendiary(boolean isIncendiary) {
        this.data().setIncendiary(isIncendiary);
        this.markChunkDirty();
    }

    @Override
    protected void onCollideWithEntity(Entity target) {
        CloudEntity.applyDamage(target, IMPACT_DAMAGE, this.createProjectileDamageSource());
    }

    @Override
    protected void afterHit() {
        // The game rule value is read as a Boolean, and the same value decides both block damage
        // and fire.
        boolean mobGriefing = (Boolean) this.getLevel().getGameRules().get((GameRule) GameRules.MOB_GRIEFING);
        ExplosionBlockInteraction blockInteraction = mobGriefing
                ? ExplosionBlockInteraction.DESTROY
                : ExplosionBlockInteraction.KEEP;
        this.getLevel().explode(this.getPosition(), new ExplosionSettings(
                this.getYield(),
                blockInteraction,
                mobGriefing && this.isIncendiary(),
                this,
                null
        ));
        this.remove(EntityRemoveCause.HIT);
    }
}
