/*
 * Moves a projectile one step per tick. tickEntity applies gravity, sweeps a box along the step
 * for the nearest hittable entity, ray traces blocks along the same step, and takes whichever hit
 * is nearer the start. An entity hit moves the projectile onto the entity. A block hit stops it
 * and sets blockImpact, which ends all later movement, then runs the block's ON_PROJECTILE_HIT
 * component before onBlockCollision. With no hit, the projectile moves to the step's end, loses
 * speed to drag and turns to face its motion. Subclasses change the damage, the hit handling and
 * afterHit.
 */
package org.dravavex.server.entity.projectile;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.component.ProjectileHitBlockHandler;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.entity.projectile.Projectile;
import org.dravavex.api.level.BlockShapeMode;
import org.dravavex.api.level.FluidCollisionMode;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.RayTraceContext;
import org.dravavex.api.util.BlockHitResult;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.api.util.CollisionContext;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.data.CloudEntityData;
import org.dravavex.server.entity.data.CloudProjectileData;

/**
 * Something thrown or shot: each tick it falls by its gravity, slows by its drag and flies along its
 * motion until it meets an entity it can hit or a block. A hit runs {@link #onCollideWithEntity} or
 * {@link #onBlockCollision}, then {@link #afterHit()}.
 */
public abstract class EntityProjectile extends CloudEntity implements Projectile {

    /**
     * Ticks in which a projectile cannot hit the entity that launched it.
     */
    private static final int OWNER_GRACE_TICKS = 5;

    /**
     * The launcher: it is spared during the grace ticks and named as the causing entity in the
     * damage source; it may be null.
     */
    private @Nullable Entity owner;
    /**
     * Set by a block hit and never cleared here, so from then on tickEntity leaves the projectile
     * where it is.
     */
    private boolean blockImpact;

    protected EntityProjectile(EntityType<?> type, Location location) {
        this(type, location, new CloudProjectileData());
    }

    protected EntityProjectile(EntityType<?> type, Location location, CloudEntityData state) {
        super(type, location, state);
    }

    @Override
    public @Nullable Entity getOwner() {
        return this.owner;
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }

    /**
     * The damage the entity hit takes: none, unless the projectile gives its own.
     */
    public float getDamage() {
        return 0;
    }

    /**
     * Whether the projectile hit a block on its last tick.
     */
    public boolean hasBlockImpact() {
        return this.blockImpact;
    }

    protected boolean canHitEntity(Entity entity) {
        // The owner becomes hittable once age passes 5, that is from age 6. Entities that are not
        // CloudEntity skip the canCollide check.
        return entity != this && entity.isAlive() && !entity.isClosed()
                && (entity != this.owner || this.age > OWNER_GRACE_TICKS)
                && (!(entity instanceof CloudEntity cloudEntity) || cloudEntity.canCollide());
    }

    /**
     * By default the entity hit takes the projectile's damage.
     */
    protected void onCollideWithEntity(Entity entity) {
        this.damageEntity(entity);
    }

    protected void onBlockCollision(BlockHitResult hit) {
    }

    protected void afterHit() {
    }

    protected DamageSource createProjectileDamageSource() {
        return DamageSource.builder(DamageTypes.MOB_PROJECTILE).directEntity(this).causingEntity(this.owner).build();
    }

    protected boolean damageEntity(Entity entity) {
        return CloudEntity.applyDamage(entity, this.getDamage(), this.createProjectileDamageSource());
    }

    @Override
    protected boolean tickEntity(int currentTick, int elapsedTicks) {
        // A closed projectile does not even run the base tick.
        if (this.isClosed()) {
            return false;
        }
        boolean update = super.tickEntity(currentTick, elapsedTicks);
        // The base tick may close the projectile; a projectile stuck in a block stays put.
        if (this.isClosed() || this.blockImpact) {
            return update;
        }
        // Gravity is added before the step, so this tick's fall is already in the path that is
        // searched.
        this.motion = this.motion.sub(0, this.getGravity(), 0);
        Vector3f from = this.position;
        Vector3f to = from.add(this.motion);

        Entity hitEntity = null;
        float nearest = Float.MAX_VALUE;
        // The box is shifted by each negative motion part and grown by each part's size, so it
        // spans the path from start to end, with 0.3 more on every side.
        BoundingBox sweep = this.getBoundingBox().offset(Math.min(0, this.motion.getX()), Math.min(0, this.motion.getY()),
                Math.min(0, this.motion.getZ())).inflate(Math.abs(this.motion.getX()), Math.abs(this.motion.getY()),
                Math.abs(this.motion.getZ())).inflate(0.3f, 0.3f, 0.3f);
        for (Entity entity : this.getLevel().getNearbyEntities(this, sweep)) {
            // The nearness is measured to the entity's position, not to its box.
            float distance = entity.getPosition().distanceSquared(from);
            if (this.canHitEntity(entity) && distance < nearest
                    && entity.getBoundingBox().inflate(0.3f, 0.3f, 0.3f).intersects(sweep)) {
                nearest = distance;
                hitEntity = entity;
            }
        }
        BlockHitResult blockHit = this.getLevel().rayTraceBlocks(new RayTraceContext(from, to, BlockShapeMode.COLLIDER,
                FluidCollisionMode.NONE, CollisionContext.of(this)));

        // A tie goes to the entity, because an entity exactly as near as the block hit still wins.
        if (hitEntity != null && (blockHit == null || nearest <= blockHit.position().distanceSquared(from))) {
            // The projectile snaps to the entity's position. Its motion is kept, so unless
            // afterHit removes it, it flies on next tick.
            this.setPosition(hitEntity.getPosition());
            this.onCollideWithEntity(hitEntity);
            this.afterHit();
            return true;
        }
        if (blockHit != null) {
            this.setPosition(blockHit.position());
            // Zeroing the motion together with blockImpact leaves the projectile resting at the
            // hit point.
            this.motion = Vector3f.ZERO;
            this.blockImpact = true;
            ProjectileHitBlockHandler handler = blockHit.block().getComponent(BlockComponents.ON_PROJECTILE_HIT);
            if (handler != null) {
                handler.execute(blockHit, this);
            }
            this.onBlockCollision(blockHit);
            this.afterHit();
            return true;
        }
        this.setPosition(to);
        // Drag is the fraction lost each tick: a drag of 0.01 keeps 99% of the motion.
        this.motion = this.motion.mul(1 - this.getDrag());
        // With zero motion the rotation is left as it was rather than reset by atan2(0, 0).
        if (this.motion.lengthSquared() > 0) {
            double horizontal = Math.sqrt(this.motion.getX() * this.motion.getX() + this.motion.getZ() * this.motion.getZ());
            // Yaw comes from x over z and pitch from height over horizontal speed: (1, 0, 0) gives
            // yaw 90, and (0, -1, 0) gives pitch -90.
            this.setRotation((float) Math.toDegrees(Math.atan2(this.motion.getX(), this.motion.getZ())),
                    (float) Math.toDegrees(Math.atan2(this.motion.getY(), horizontal)));
        }
        return true;
    }
}
