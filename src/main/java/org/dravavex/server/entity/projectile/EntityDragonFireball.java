/*
 * A dragon fireball that does nothing directly when it hits an entity. After any hit it leaves a
 * dragon breath area effect cloud instead. Within an area 4 wide and 2 high around it, it looks
 * for living, alive, non-spectator entities. The first one within a 4-block radius of the impact
 * becomes the cloud's centre; if none qualifies, the impact point is used. The cloud is set up,
 * spawned, and then the fireball removes itself.
 */
package org.dravavex.server.entity.projectile;

import java.util.function.Predicate;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.LivingEntity;
import org.dravavex.api.entity.projectile.DragonFireball;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.particle.ParticleTypes;
import org.dravavex.api.player.Player;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.server.entity.misc.EntityAreaEffectCloud;
import org.dravavex.server.registry.CloudEntityRegistry;

public class EntityDragonFireball extends EntityProjectile implements DragonFireball {

    private static final float SPLASH_RANGE = 4.0f;
    private static final float INITIAL_RADIUS = 3.0f;
    private static final float FINAL_RADIUS = 7.0f;
    private static final int CLOUD_DURATION = 600;

    public EntityDragonFireball(EntityType<?> type, Location position) {
        super(type, position);
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // The fireball never counts its own owner as a hit target.
        return super.canHitEntity(entity) && entity != this.getOwner();
    }

    /**
     * A direct entity hit has no effect of its own, because the damage comes from the cloud
     * spawned in afterHit.
     */
    @Override
    protected void onCollideWithEntity(Entity entity) {
    }

    @Override
    protected void afterHit() {
        if (this.isClosed()) {
            return;
        }
        Vector3f impact = getPosition();
        Vector3f center = impact;
        for (Entity nearby : this.getLevel().getNearbyEntities(
                getBoundingBox().inflate(SPLASH_RANGE, 2, SPLASH_RANGE),
                (Predicate<Entity>) entity -> entity instanceof LivingEntity && entity.isAlive()
                        && (!(entity instanceof Player player) || !player.isSpectator()))) {
            Vector3f position = nearby.getPosition();
            // The squared distance is compared with 16. An entity offset (3, 1, 2) gives 9+1+4=14
            // and is chosen, while one at (3, 0, 3) gives 18 and is skipped even though it is
            // inside the box.
            if (position.sub(impact).lengthSquared() < SPLASH_RANGE * SPLASH_RANGE) {
                center = position;
                // The first entity that passes in iteration order wins, which is not necessarily
                // the nearest one.
                break;
            }
        }

        EntityAreaEffectCloud cloud = CloudEntityRegistry.get().newEntity(EntityTypes.AREA_EFFECT_CLOUD, Location.from(center, this.getLevel()));
        this.configureCloud(cloud);
        cloud.spawn();
        // Removal happens only after the cloud is spawned, and the isClosed guard above keeps a
        // second hit from spawning another cloud.
        this.remove(EntityRemoveCause.HIT);
    }

    private void configureCloud(EntityAreaEffectCloud cloud) {
        if (this.getOwner() instanceof LivingEntity owner) {
            cloud.setOwner(owner);
        }
        cloud.setParticle(ParticleTypes.DRAGON_BREATH);
        cloud.setRadius(INITIAL_RADIUS);
        cloud.setDuration(CLOUD_DURATION);
        cloud.setWaitTime(20);
        cloud.setReapplicationDelay(20);
        // Zero means the cloud does not shrink when it applies its effect.
        cloud.setRadiusOnUse(0f);
        // The growth per tick is (7 - 3) / 600 ≈ 0.00667, so the radius reaches 7 when the
        // 600-tick duration runs out.
        cloud.setRadiusPerTick((FINAL_RADIUS - INITIAL_RADIUS) / CLOUD_DURATION);
        cloud.setPotionDurationScale(0.25f);
        cloud.addCustomEffect(new PotionEffect(EffectTypes.INSTANT_DAMAGE, 1, 1), true);
    }
}
