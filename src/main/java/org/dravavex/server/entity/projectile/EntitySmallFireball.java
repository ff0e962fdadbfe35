/*
 * Fireball that deals 5 impact damage to an entity and then, if the target survives and the
 * fireball is still open, fires a cancellable combust event whose duration sets the burn. On a
 * block hit it places fire in the air cell on the struck face, after the mob-griefing rule for mob
 * owners and a cancellable ignite event. afterHit removes the fireball after either kind of hit.
 */
package org.dravavex.server.entity.projectile;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.Mob;
import org.dravavex.api.entity.projectile.SmallFireball;
import org.dravavex.api.event.block.BlockIgniteCause;
import org.dravavex.api.event.block.BlockIgniteEvent;
import org.dravavex.api.event.entity.EntityCombustByEntityEvent;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.util.BlockHitResult;
import org.dravavex.api.util.Direction;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.server.block.component.FireBlockHandlers;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.level.CloudLevel;

public class EntitySmallFireball extends EntityProjectile implements SmallFireball {
    private static final float IMPACT_DAMAGE = 5f;
    private static final int BURN_SECONDS = 5;

    public EntitySmallFireball(EntityType<SmallFireball> entityType, Location location) {
        super(entityType, location);
    }

    @Override
    protected void onCollideWithEntity(Entity target) {
        // Burning follows only when the damage was applied and both the target and the fireball
        // are still present.
        if (CloudEntity.applyDamage(target, IMPACT_DAMAGE, this.createProjectileDamageSource()) &&
                target.isAlive() && !this.isClosed()) {
            EntityCombustByEntityEvent event = new EntityCombustByEntityEvent(this, target, BURN_SECONDS);
            this.getServer().getEventManager().fire(event);
            // Listeners run between the damage and the ignition, so aliveness is checked again.
            if (!event.cancellation().isCancelled() && target.isAlive()) {
                // Takes the duration from the event rather than BURN_SECONDS, so listener changes
                // apply.
                target.setOnFire(event.getDuration());
            }
        }
    }

    @Override
    protected void onBlockCollision(BlockHitResult hit) {
        Direction face = hit.face();
        CloudLevel level = this.getLevel();
        // A hit without a face places no fire; mob-owned fireballs also need mobGriefing, while
        // other owners and ownerless fireballs skip that rule.
        if (face == null || this.getOwner() instanceof Mob && !level.getGameRules().get(GameRules.MOB_GRIEFING)) {
            return;
        }

        Vector3i position = face.relative(hit.block().getPosition());
        Block target = level.getLoadedBlock(position);
        // Fire only goes into a loaded air cell.
        if (target == null || target.getState().getType() != BlockTypes.AIR) {
            return;
        }
        BlockIgniteEvent event = new BlockIgniteEvent(target, BlockIgniteCause.FIREBALL, this, null);
        this.getServer().getEventManager().fire(event);
        if (!event.cancellation().isCancelled() && !this.isClosed()) {
            // Re-read after the event because listeners may have changed the cell or closed the
            // fireball.
            target = level.getLoadedBlock(position);
            if (target != null && target.getState().getType() == BlockTypes.AIR) {
                level.setBlockState(position, FireBlockHandlers.placementState(target), false, true);
            }
        }
    }

    @Override
    protected void afterHit() {
        this.remove(EntityRemoveCause.HIT);
    }
}
