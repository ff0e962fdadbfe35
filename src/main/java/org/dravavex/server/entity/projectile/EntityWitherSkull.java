package org.dravavex.server.entity.projectile;

import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.LivingEntity;
import org.dravavex.api.entity.RegainReason;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.entity.projectile.WitherSkull;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.level.ExplosionBlockInteraction;
import org.dravavex.api.level.ExplosionSettings;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.CloudLivingEntity;

/**
 * Projectile whose damage depends on whether its owner is living: 8 projectile damage, otherwise 5
 * magic damage with the skull as the direct entity. A kill heals a living owner by 5. A surviving
 * living target gets Wither at amplifier 1, for 200 ticks on normal, 800 on hard and not at all on
 * peaceful or easy. afterHit makes a radius-1 explosion that breaks blocks only under mobGriefing,
 * then removes the skull.
 */
public class EntityWitherSkull extends EntityProjectile implements WitherSkull {
    private static final float OWNED_DAMAGE = 8f;
    private static final float MAGIC_DAMAGE = 5f;
    private static final float KILL_HEALING = 5f;
    private static final float EXPLOSION_RADIUS = 1f;

    public EntityWitherSkull(EntityType<?> type, Location location) {
        super(type, location);
    }

    @Override
    protected void onCollideWithEntity(Entity target) {
        // A skull already closed, for example by an earlier hit, does nothing more.
        if (this.isClosed()) {
            return;
        }

        Entity owner = this.getOwner();
        LivingEntity livingOwner = owner instanceof LivingEntity living ? living : null;
        DamageSource source = livingOwner != null
                ? this.createProjectileDamageSource()
                : DamageSource.builder(DamageTypes.MAGIC)
                .directEntity(this)
                .build();
        // A rejected hit leaves no healing and no effect.
        if (!CloudEntity.applyDamage(target, livingOwner != null ? OWNED_DAMAGE : MAGIC_DAMAGE, source)) {
            return;
        }

        // A killed target heals the living owner and gets no effect.
        if (!target.isAlive()) {
            if (livingOwner != null) {
                livingOwner.heal(KILL_HEALING, RegainReason.WITHER);
            }
            return;
        }
        if (target instanceof CloudLivingEntity cloudTarget) {
            int duration = switch (this.getLevel().getDifficulty()) {
                case NORMAL -> 200;
                case HARD -> 800;
                // Zero on the easier difficulties means no Wither effect is added.
                case PEACEFUL, EASY -> 0;
            };
            if (duration > 0) {
                cloudTarget.addPotionEffect(new PotionEffect(EffectTypes.WITHER, duration, 1),
                        owner == null ? this : owner, PotionEffectCause.ATTACK);
            }
        }
    }

    @Override
    protected void afterHit() {
        // Guards against exploding twice once the skull is closed.
        if (this.isClosed()) {
            return;
        }
        ExplosionBlockInteraction blocks = this.getLevel().getGameRules().get(GameRules.MOB_GRIEFING)
                ? ExplosionBlockInteraction.DESTROY
                : ExplosionBlockInteraction.KEEP;
        this.getLevel().explode(this.getPosition(), new ExplosionSettings(EXPLOSION_RADIUS, blocks, false, this, null));
        this.remove(EntityRemoveCause.HIT);
    }
}
