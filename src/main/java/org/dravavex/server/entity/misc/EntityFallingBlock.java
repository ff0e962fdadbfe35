/*
 * Moves a block as an entity. Its block state, sounds, damage settings and timer live in a
 * CloudFallingBlockData, which is shared with the base class through data(). Each tick adds the
 * elapsed ticks to the timer, applies gravity, moves and damps the motion. fall() only records the
 * distance the base class reports, and on reaching the ground land() removes the entity, hurts
 * what it overlaps, then places the block or drops it. While it stays in the air with auto-expire
 * on, it is despawned once its timer passes 600 ticks.
 */
package org.dravavex.server.entity.misc;

import org.dravavex.api.block.BlockState;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.entity.misc.FallingBlock;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.level.sound.SoundType;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.protocol.bedrock.data.entity.EntityDataTypes;
import org.dravavex.server.block.BlockPalette;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.entity.data.CloudFallingBlockData;

/**
 * A block falling as an entity. Where it lands it becomes its block again if the block there may be
 * replaced, else it drops as its item; it hurts the entities it lands on when it is set to.
 */
public class EntityFallingBlock extends CloudEntity implements FallingBlock {

    /**
     * The same object given to the base constructor, kept with its own type so data() returns it
     * without a cast.
     */
    private final CloudFallingBlockData persistenceState;
    private float fallDistance;

    public EntityFallingBlock(EntityType<FallingBlock> type, Location location) {
        this(type, location, new CloudFallingBlockData());
    }

    /**
     * Private, so the data object handed to the base class is always the one this class keeps and
     * reads.
     */
    private EntityFallingBlock(EntityType<FallingBlock> type, Location location, CloudFallingBlockData state) {
        super(type, location, state);
        this.persistenceState = state;
    }

    @Override
    protected CloudFallingBlockData data() {
        return this.persistenceState;
    }

    public BlockState getBlockState() {
        return this.data().getBlockState();
    }

    public void setBlockState(BlockState state) {
        this.data().setBlockState(state);
        // The VARIANT entity data carries the state's palette runtime id, which is how clients
        // learn which block to draw.
        this.data.set(EntityDataTypes.VARIANT, BlockPalette.INSTANCE.getDefinition(state).getRuntimeId());
    }

    /**
     * The sounds of landing as a block and of breaking on landing; the damage to the entities it
     * lands on for each block of its fall, up to the maximum.
     */
    public void setImpact(SoundType landing, SoundType breaking, float damagePerBlock, int maximumDamage) {
        this.data().setLandingSound(landing.identifier());
        this.data().setBreakSound(breaking.identifier());
        // Hurting is on exactly when damagePerBlock is positive; zero or a negative value turns it
        // off but is still stored.
        this.data().setHurtEntities(damagePerBlock > 0);
        this.data().setDamagePerBlock(damagePerBlock);
        this.data().setMaximumDamage(maximumDamage);
    }

    @Override
    public float getWidth() {
        return 0.98f;
    }

    @Override
    public float getHeight() {
        return 0.98f;
    }

    @Override
    public float getGravity() {
        return 0.04f;
    }

    @Override
    protected void fall(float fallDistance) {
        // The distance is only recorded for land(); super is not called here, so the falling block
        // takes no fall damage itself.
        this.fallDistance = fallDistance;
    }

    @Override
    public boolean entityBaseTick(int tickDiff) {
        super.entityBaseTick(tickDiff);
        if (this.isClosed()) {
            return false;
        }
        // The timer adds the elapsed ticks, so skipped ticks still count toward the 600 tick
        // limit.
        this.data().setTime(this.data().getTime() + tickDiff);
        this.motion = this.motion.sub(0, this.getGravity(), 0);
        this.move(this.motion);
        this.motion = this.motion.mul(0.98f);
        if (this.isOnGround()) {
            this.land();
        } else if (this.data().isAutoExpire() && this.data().getTime() > 600) {
            this.remove(EntityRemoveCause.DESPAWN);
        }
        return true;
    }

    private void land() {
        // The entity is removed before damage and placement, so it is gone however the landing
        // ends.
        this.remove(EntityRemoveCause.DISCARD);
        if (this.data().isHurtEntities() && this.fallDistance > 1) {
            // The first block of fall is free and the rest round up: a fall of 4.3 with 2 per
            // block gives ceil(3.3) = 4, 4 × 2 = 8, capped by the maximum, say 40, to 8.
            float damage = Math.min((float) Math.ceil(this.fallDistance - 1) * this.data().getDamagePerBlock(), this.data().getMaximumDamage());
            for (Entity entity : this.level.getNearbyEntities(this.getBoundingBox(), entity -> entity != this)) {
                CloudEntity.applyDamage(entity, damage, DamageSource.builder(DamageTypes.FALLING_BLOCK).directEntity(this).build());
            }
        }
        Vector3i position = this.getPosition().toInt();
        BlockState state = this.getBlockState();
        // The replaceable check comes first, so no placement is tried on a solid block. A
        // successful placement plays the landing sound and skips the drop.
        if (this.level.getBlockState(position).isReplaceable() && this.level.setBlockState(position, state)) {
            if (this.data().getLandingSound() != null) {
                this.level.playSound(position, new SoundType(this.data().getLandingSound()));
            }
            return;
        }
        // The item drops only if dropping is on, the drop is not cancelled and the level's
        // doEntityDrops rule is true.
        if (this.data().isDropItem() && !this.data().isCancelDrop() && this.level.getGameRules().get(GameRules.DO_ENTITY_DROPS)) {
            this.level.dropItem(position, ItemStack.from(state));
        }
        // The break sound plays whenever placement failed, whether or not an item dropped.
        if (this.data().getBreakSound() != null) {
            this.level.playSound(position, new SoundType(this.data().getBreakSound()));
        }
    }
}
