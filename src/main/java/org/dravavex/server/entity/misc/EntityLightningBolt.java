/*
 * Models a short-lived lightning strike. On its first tick it plays thunder and explosion sounds
 * and may set fire at its own block. It then counts flash ticks down and re-flashes a random one
 * to three more times before despawning. While a flash is active and the bolt is not visual-only,
 * each living, open CloudEntity in a tall box around it is told it was struck. Fire goes through a
 * cancellable ignite event and the fire block's survival check, and is never placed by a
 * visual-only bolt or when fire tick is off.
 */
package org.dravavex.server.entity.misc;

import java.util.concurrent.ThreadLocalRandom;

import org.dravavex.api.block.Block;
import org.dravavex.api.block.BlockComponents;
import org.dravavex.api.block.BlockState;
import org.dravavex.api.block.BlockTypes;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.EntityTypes;
import org.dravavex.api.entity.misc.LightningBolt;
import org.dravavex.api.event.block.BlockIgniteCause;
import org.dravavex.api.event.block.BlockIgniteEvent;
import org.dravavex.api.event.entity.EntityRemoveCause;
import org.dravavex.api.level.Location;
import org.dravavex.api.level.gamerule.GameRules;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.protocol.bedrock.data.SoundEvent;
import org.dravavex.server.block.component.FireBlockHandlers;
import org.dravavex.server.entity.CloudEntity;
import org.dravavex.server.event.entity.CloudEntityDamageEvent;

public class EntityLightningBolt extends CloudEntity implements LightningBolt {

    /**
     * Counts down every tick: 2 marks the very first tick, values of 0 or more mean a flash is lit
     * and strikes entities, and negative values are the dark gap before the next flash.
     */
    private int flashTicks;
    /**
     * Re-flashes left after the first one, rolled as 1 to 3 in initEntity.
     */
    private int flashesRemaining;
    /**
     * When true the bolt still plays sounds and flashes but neither strikes entities nor places
     * fire.
     */
    private boolean visualOnly;

    public EntityLightningBolt(EntityType<LightningBolt> type, Location location) {
        super(type, location);
    }

    @Override
    protected void initEntity() {
        super.initEntity();

        this.setHealth(4);
        this.setDefaultMaxHealth(4);
        this.flashTicks = 2;
        // nextInt(3) yields 0 to 2, so the bolt re-flashes 1 to 3 times.
        this.flashesRemaining = ThreadLocalRandom.current().nextInt(3) + 1;
    }

    public boolean isVisualOnly() {
        return this.visualOnly;
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    @Override
    protected boolean applyDamage(CloudEntityDamageEvent source) {
        // Lightning bolts are never damaged.
        return false;
    }

    @Override
    protected boolean tickEntity(int currentTick, int tickDiff) {
        if (this.isClosed()) {
            return false;
        }

        this.entityBaseTick(tickDiff);
        // Base ticking can close the entity, so the check is repeated before anything else runs.
        if (this.isClosed()) {
            return false;
        }

        // True only on the first tick, because re-flashes reset the counter to 1, not 2, so the
        // sounds and this difficulty-gated ignite happen once.
        if (this.flashTicks == 2) {
            this.level.addLevelSoundEvent(this.getPosition(), SoundEvent.THUNDER, -1, EntityTypes.LIGHTNING_BOLT);
            this.level.addLevelSoundEvent(this.getPosition(), SoundEvent.EXPLODE, -1, EntityTypes.LIGHTNING_BOLT);
            if (this.server.getDifficulty().getValue() >= 2) {
                this.igniteStrikeBlock();
            }
        }

        this.flashTicks--;
        if (this.flashTicks < 0) {
            if (this.flashesRemaining == 0) {
                this.remove(EntityRemoveCause.DESPAWN);
                return false;
            }

            // Each tick in the gap rolls a new threshold from 0 to 9, and a flash starts once the
            // counter falls below its negation; with the counter at -1 a roll of 0 re-flashes at
            // once, while a roll of 3 waits.
            if (this.flashTicks < -ThreadLocalRandom.current().nextInt(10)) {
                this.flashesRemaining--;
                // Set to 1 after this tick's decrement, so the flash strikes on this tick and the
                // next (counter 0) before going dark again.
                this.flashTicks = 1;
                this.igniteStrikeBlock();
            }
        }

        if (this.isClosed()) {
            return false;
        }

        if (this.flashTicks >= 0 && !this.visualOnly) {
            BoundingBox bounds = this.getBoundingBox();
            // Grows the box by 3 on every side, then sets its top to 9 above the original top,
            // replacing the inflated top edge.
            BoundingBox strikeBounds = bounds.inflate(3, 3, 3).setMaxY(bounds.getMaxY() + 9);


            for (Entity entity : this.level.getNearbyEntities(this, strikeBounds)) {
                if (!(entity instanceof CloudEntity target) || !target.isAlive() || target.isClosed()) {
                    continue;
                }

                target.onStruckByLightning(this);
            }
        }

        return true;
    }

    /**
     * Places fire in the bolt's own block if that block is loaded air, fire can survive there, and
     * no listener cancels the ignite event.
     */
    private void igniteStrikeBlock() {
        if (this.visualOnly || !this.level.getGameRules().get(GameRules.DO_FIRE_TICK)) {
            return;
        }

        Block block = this.level.getLoadedBlock(this.getPosition().toInt());
        // Don't ignite blocks which aren't even air.
        if (block == null || block.getState().getType() != BlockTypes.AIR) {
            return;
        }

        if (!this.canPlaceFire(block, FireBlockHandlers.placementState(block))) {
            return;
        }

        BlockIgniteEvent igniteEvent = new BlockIgniteEvent(block, BlockIgniteCause.LIGHTNING,
                this, null);
        this.server.getEventManager().fire(igniteEvent);

        // Listeners may close the bolt, make it visual-only or move it to another level, so each
        // is checked again before the block is touched.
        if (igniteEvent.cancellation().isCancelled() || this.isClosed() || this.visualOnly
                || this.level != block.getLevel()) {
            return;
        }

        // The block is read again because listeners may have changed it since the event was built.
        Block currentBlock = this.level.getLoadedBlock(block.getPosition());
        if (currentBlock == null || currentBlock.getState().getType() != BlockTypes.AIR) {
            return;
        }

        BlockState fireState = FireBlockHandlers.placementState(currentBlock);
        if (this.canPlaceFire(currentBlock, fireState)) {
            this.level.setBlockState(currentBlock.getPosition(), fireState, false, true);
        }
    }

    /**
     * Asks the fire type's CAN_SURVIVE component whether that fire state can exist at the given
     * block.
     */
    private boolean canPlaceFire(Block block, BlockState fireState) {
        return this.server.getBlockRegistry()
                .requireComponent(fireState.getType(), BlockComponents.CAN_SURVIVE).execute(block);
    }
}
