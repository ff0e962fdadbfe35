/*
 * Homing projectile that, while it has a usable target, steers toward the target's mid-height by
 * flying along one axis-aligned direction at a time. It picks each new direction at random from
 * unblocked neighbour cells, preferring ones that shorten the distance. getTarget drops a target
 * that has become invalid, and setTarget resets the direction, turn timer and speed, so flight
 * state always restarts with a new target. Gravity applies only without a target. An entity hit
 * deals damage, adds levitation and removes the bullet; a block hit only plays a sound.
 */
package org.dravavex.server.entity.projectile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.projectile.ShulkerBullet;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.sound.SoundPlayback;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.util.BlockHitResult;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.entity.CloudLivingEntity;

public class EntityShulkerBullet extends EntityProjectile implements ShulkerBullet {
    /**
     * Levitation length in ticks, applied at amplifier 0.
     */
    private static final int LEVITATION_TICKS = 200;
    private static final float DAMAGE = 4;
    private static final SoundPlayback BLOCK_HIT_SOUND = new SoundPlayback(SoundTypes.MOB_SHULKER_BULLET_HIT, 1, 1);
    /**
     * Candidate directions in enum order; chooseDirection scans them in this order before picking
     * one at random.
     */
    private static final List<Direction> FLIGHT_DIRECTIONS = List.of(Direction.values());

    /**
     * Can go stale after being set, so reads go through getTarget, which rechecks it.
     */
    private @Nullable Entity target;
    /**
     * Null means fly straight at the target centre: within 2 blocks, before the first choice, or
     * when every neighbour is blocked.
     */
    private @Nullable Direction flightDirection;
    /**
     * Countdown until a new direction is forced; set to 10, 20, 30, 40 or 50.
     */
    private int turnTicks;
    /**
     * Grows by 2.5% per steering step from 0.15, capped at 1.
     */
    private float targetSpeed;

    public EntityShulkerBullet(EntityType<ShulkerBullet> type, Location location) {
        super(type, location);
    }

    @Override
    public @Nullable Entity getTarget() {
        Entity current = this.target;
        // Clearing through setTarget(null) also resets flight state, so a dead or departed target
        // leaves no leftover direction.
        if (current != null && this.isInvalidTarget(current)) {
            this.setTarget(null);
        }
        return this.target;
    }

    @Override
    public void setTarget(@Nullable Entity target) {
        // Null is accepted and clears the target; an invalid non-null target throws instead of
        // being stored.
        if (target != null && this.isInvalidTarget(target)) {
            throw new IllegalArgumentException("Target must be a live entity in the same level");
        }
        this.target = target;
        this.flightDirection = null;
        this.turnTicks = 0;
        this.targetSpeed = 0.15f;
    }

    private boolean isInvalidTarget(Entity target) {
        // Invalid means this bullet itself, dead, closed, in another level, or a spectating
        // player.
        return target == this || !target.isAlive() || target.isClosed() || target.getLevel() != this.getLevel() ||
                target instanceof Player player && player.isSpectator();
    }

    @Override
    public float getGravity() {
        // getTarget may clear a stale target here, so the bullet starts falling as soon as its
        // target becomes invalid.
        return this.getTarget() == null ? 0.04f : 0.0f;
    }

    @Override
    public float getDrag() {
        return 0.0f;
    }

    @Override
    protected boolean tickEntity(int currentTick, int elapsedTicks) {
        Entity currentTarget = this.getTarget();
        // Steering runs once per call, however large elapsedTicks is; only the turn timer counts
        // down by the full elapsed amount.
        if (this.isAlive() && currentTarget != null && elapsedTicks > 0) {
            this.steerTowards(currentTarget, elapsedTicks);
        }
        return super.tickEntity(currentTick, elapsedTicks);
    }

    private void steerTowards(Entity target, int elapsedTicks) {
        Vector3f center = target.getPosition().add(0, target.getHeight() * 0.5f, 0);
        Vector3f delta = center.sub(this.getPosition());
        // Zero when already at the centre, which avoids normalizing a zero-length vector.
        Vector3f direction = delta.lengthSquared() > 0 ? delta.normalize() : Vector3f.ZERO;

        this.turnTicks = Math.max(0, this.turnTicks - elapsedTicks);
        // A squared length of 4 is a distance of 2 blocks; nearer than that the bullet heads
        // straight at the centre.
        if (delta.lengthSquared() >= 4) {
            Vector3i position = this.getPosition().toInt();
            Vector3i destination = center.toInt();
            Direction previous = this.flightDirection;
            // Rechoose when the timer has run out, when the current axis is already level with the
            // target (distance 0 on it), or when the next cell along it is blocked.
            if (this.turnTicks == 0 || previous != null && (axisDistance(position, destination, previous.getAxis()) == 0 ||
                    this.isFlightBlockedAt(previous.relative(position)))) {
                this.flightDirection = this.chooseDirection(position, destination, previous);
                // nextInt(1, 6) yields 1 to 5, so the next turn comes after 10 to 50 ticks.
                this.turnTicks = 10 * ThreadLocalRandom.current().nextInt(1, 6);
                this.targetSpeed = 0.15f;
            }

            if (this.flightDirection != null) {
                // The neighbour offset from the origin gives a unit vector along the chosen axis.
                direction = this.flightDirection.relative(Vector3i.ZERO).toFloat();
            }
        } else {
            // If turnTicks is still above zero when the bullet later moves beyond 2 blocks, the
            // rechoose test fails while previous is null, so it keeps flying straight until the
            // timer expires.
            this.flightDirection = null;
        }

        // Starting at 0.15, about 77 steps of ×1.025 reach the cap of 1.
        this.targetSpeed = Math.min(1, this.targetSpeed * 1.025f);
        Vector3f desiredMotion = direction.mul(this.targetSpeed);
        // Motion closes 20% of the gap to the desired motion per step: from rest with desired 0.15
        // it becomes 0.03.
        this.motion = this.motion.add(desiredMotion.sub(this.motion).mul(0.2f));
    }

    /**
     * Directions on the previous axis stay in the fallback list but never count as toward-target,
     * which forces a change of axis whenever another option helps.
     */
    private @Nullable Direction chooseDirection(Vector3i position, Vector3i destination, @Nullable Direction previous) {
        List<Direction> available = new ArrayList<>(6);
        List<Direction> towardTarget = new ArrayList<>(3);
        for (Direction direction : FLIGHT_DIRECTIONS) {
            Vector3i next = direction.relative(position);
            if (this.isFlightBlockedAt(next)) {
                continue;
            }
            available.add(direction);
            if (previous != null && direction.getAxis() == previous.getAxis()) {
                continue;
            }
            if (axisDistance(next, destination, direction.getAxis()) < axisDistance(position, destination, direction.getAxis())) {
                towardTarget.add(direction);
            }
        }
        List<Direction> options = towardTarget.isEmpty() ? available : towardTarget;
        // Returns null only when all neighbours are blocked.
        return options.isEmpty() ? null : options.get(ThreadLocalRandom.current().nextInt(options.size()));
    }

    /**
     * Works in long so that subtracting extreme int coordinates cannot overflow.
     */
    private static long axisDistance(Vector3i a, Vector3i b, Direction.Axis axis) {
        long distance = switch (axis) {
            case X -> (long) a.getX() - b.getX();
            case Y -> (long) a.getY() - b.getY();
            case Z -> (long) a.getZ() - b.getZ();
        };
        return Math.abs(distance);
    }

    private boolean isFlightBlockedAt(Vector3i position) {
        Block block = this.getLevel().getLoadedBlock(position);
        // Unloaded cells count as blocked, as does any block with a non-empty collision shape.
        return block == null || !block.getState().getCollisionShape().isEmpty();
    }

    @Override
    public float getDamage() {
        return DAMAGE;
    }

    @Override
    public int getResultDamage() {
        // Rounds up, so the 4.0 damage gives 4.
        return (int) Math.ceil(this.getDamage());
    }

    @Override
    protected void onCollideWithEntity(Entity target) {
        // Levitation needs a successful hit on a living entity that survived it; the bullet is
        // removed either way.
        if (this.damageEntity(target) &&
                target instanceof CloudLivingEntity living && living.isAlive()) {
            Entity owner = this.getOwner();
            living.addPotionEffect(new PotionEffect(EffectTypes.LEVITATION, LEVITATION_TICKS, 0),
                    owner == null ? this : owner, PotionEffectCause.ATTACK);
        }
        this.remove(EntityRemoveCause.HIT);
    }

    @Override
    protected void onBlockCollision(BlockHitResult hit) {
        // Only plays the sound; removal is left to afterHit.
        this.getLevel().playSound(hit.position(), BLOCK_HIT_SOUND);
    }

    @Override
    protected void afterHit() {
        this.remove(EntityRemoveCause.HIT);
    }
}
