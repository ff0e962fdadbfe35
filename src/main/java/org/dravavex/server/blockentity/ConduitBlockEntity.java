/*
 * A conduit block entity that rescans its frame on its first update and every 40 game ticks after,
 * and drives everything from that scan. An active structure gives conduit power to nearby players
 * in water or rain and plays ambient sounds. A hunting one also picks, keeps and damages one enemy
 * target. Target and activity go to clients through client NBT and are left out of saved data.
 */
package org.dravavex.server.blockentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.dravavex.api.block.Block;
import org.dravavex.api.blockentity.BlockEntityType;
import org.dravavex.api.blockentity.Conduit;
import org.dravavex.api.entity.Entity;
import org.dravavex.api.entity.LivingEntity;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.entity.hostile.Enemy;
import org.dravavex.api.event.entity.PotionEffectCause;
import org.dravavex.api.level.ChunkManager;
import org.dravavex.api.level.chunk.Chunk;
import org.dravavex.api.level.sound.SoundTypes;
import org.dravavex.api.potion.EffectTypes;
import org.dravavex.api.potion.PotionEffect;
import org.dravavex.api.util.BoundingBox;
import org.dravavex.math.vector.Vector3i;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.player.CloudPlayer;

public class ConduitBlockEntity extends BaseBlockEntity implements Conduit {
    /**
     * Ticks between structure scans; effects and attacks also happen only on these scans.
     */
    private static final int REFRESH_INTERVAL = 40;
    private static final int AMBIENT_INTERVAL = 80;
    private static final int HUNTING_RANGE = 8;
    /**
     * 260 ticks outlasts the 40-tick scan interval, so players who stay in range keep the effect
     * without gaps.
     */
    private static final int EFFECT_DURATION = 260;
    private static final float ATTACK_DAMAGE = 4.0f;

    private ConduitStructure structure = new ConduitStructure(List.of());
    private @Nullable LivingEntity target;
    private boolean initialized;
    private long nextShortSound;

    public ConduitBlockEntity(BlockEntityType<?> type, Chunk chunk, Vector3i position) {
        super(type, chunk, position);
    }

    @Override
    public boolean onUpdate() {
        if (this.isClosed()) {
            return false;
        }
        if (!this.isValid()) {
            this.close();
            return false;
        }

        long tick = this.getLevel().getGameTime();
        // Scans at once on the first update, before initialized is set, so that first scan marks
        // the entity dirty but queues no client update.
        if (!initialized || tick % REFRESH_INTERVAL == 0) {
            this.refreshStructure();
            initialized = true;
        }
        // The scan runs damage and effect code, so closure is checked again before continuing.
        if (this.isClosed()) {
            return false;
        }

        super.onUpdate();

        if (this.isActive()) {
            if (tick % AMBIENT_INTERVAL == 0) {
                this.getLevel().playSound(this.getPosition(), SoundTypes.CONDUIT_AMBIENT);
            }
            if (tick >= nextShortSound) {
                // Schedules the next short sound 60 to 99 ticks later.
                nextShortSound = tick + 60L + ThreadLocalRandom.current().nextInt(40);
                this.getLevel().playSound(this.getPosition(), SoundTypes.CONDUIT_SHORT);
            }
        }
        return true;
    }

    @Override
    public boolean isSpawnable() {
        return true;
    }

    // Target and Active are only sent to clients, never persisted
    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        tag.remove("Target");
        tag.remove("Active");
    }

    @Override
    protected void saveCustomClient(NbtMapBuilder tag) {
        LivingEntity current = this.getTarget();
        tag.putBoolean("Active", this.isActive());
        // Sends -1 when there is no valid target.
        tag.putLong("Target", current == null ? -1L : current.getUniqueId());
    }

    @Override
    protected Set<String> customKeys() {
        return Set.of("Target", "Active");
    }

    public boolean isActive() {
        return structure.isActive();
    }

    public boolean isHunting() {
        return structure.isHunting();
    }

    public Collection<Block> getFrameBlocks() {
        // Frame blocks in unloaded chunks come back null and are dropped, so this can hold fewer
        // entries than getFrameBlockCount.
        return structure.frameBlocks().stream()
                .map(((ChunkManager) this.getLevel())::getLoadedBlock)
                .filter(Objects::nonNull)
                .toList();
    }

    public int getFrameBlockCount() {
        return structure.frameBlocks().size();
    }

    public int getRange() {
        return structure.range();
    }

    /**
     * Cube from 8 below to 9 above each coordinate; entities in it are then filtered by the
     * spherical check in isValidTarget.
     */
    public BoundingBox getHuntingArea() {
        Vector3i position = this.getPosition();
        return new BoundingBox(
                position.getX() - HUNTING_RANGE,
                position.getY() - HUNTING_RANGE,
                position.getZ() - HUNTING_RANGE,
                position.getX() + HUNTING_RANGE + 1,
                position.getY() + HUNTING_RANGE + 1,
                position.getZ() + HUNTING_RANGE + 1
        );
    }

    public @Nullable LivingEntity getTarget() {
        LivingEntity current = target;
        // A stored target that died, left the level or moved out of range reads as null here
        // without being cleared.
        return this.isHunting() && current != null && this.isValidTarget(current) ? current : null;
    }

    public boolean hasTarget() {
        return this.getTarget() != null;
    }

    public boolean setTarget(@Nullable LivingEntity target) {
        // Clearing is always accepted while a target is set; a new target needs a hunting
        // structure and must pass isValidTarget, and passing the current target returns false.
        if (target != this.target && (target == null || (this.isHunting() && this.isValidTarget(target)))) {
            this.target = target;
            this.synchronizeState();
            return true;
        }
        return false;
    }

    private void refreshStructure() {
        boolean wasActive = this.isActive();
        LivingEntity previousTarget = target;
        structure = ConduitStructure.scan(this.getLevel(), this.getPosition());

        if (wasActive != this.isActive()) {
            this.getLevel().playSound(this.getPosition(),
                    this.isActive() ? SoundTypes.CONDUIT_ACTIVATE : SoundTypes.CONDUIT_DEACTIVATE);
        }
        if (this.isActive()) {
            this.applyEffects();
        }
        if (this.isClosed()) {
            return;
        }

        // Losing the hunting state drops the target, a missing one is picked fresh, and one that
        // became invalid is dropped until the next scan picks again.
        if (!this.isHunting()) {
            target = null;
        } else if (target == null) {
            target = this.selectTarget();
        } else if (!this.isValidTarget(target)) {
            target = null;
        }

        LivingEntity current = target;
        // Hits the target for 4 magic damage credited to this block on each scan; the attack sound
        // plays only if damage reports success.
        if (current != null && current.damage(ATTACK_DAMAGE, DamageSource.builder(DamageTypes.MAGIC).block(this.getBlock()).build())) {
            this.getLevel().playSound(current.getPosition(), SoundTypes.CONDUIT_ATTACK);
        }
        // Clients are updated only when activity or the target changed, not on every scan.
        if (wasActive != this.isActive() || previousTarget != target) {
            this.synchronizeState();
        }
    }

    private void applyEffects() {
        int range = this.getRange();
        PotionEffect effect = new PotionEffect(EffectTypes.CONDUIT_POWER, EFFECT_DURATION, 0, true, true);
        for (CloudPlayer player : this.getLevel().getPlayers().values()) {
            if (player.isAlive() && withinRange(this.getPosition(), player, range) && player.isInWaterOrRain()) {
                player.addPotionEffect(effect, null, PotionEffectCause.CONDUIT);
            }
        }
    }

    private @Nullable LivingEntity selectTarget() {
        List<LivingEntity> candidates = new ArrayList<>();
        for (Entity entity : this.getLevel().getNearbyEntities(this.getHuntingArea())) {
            if (entity instanceof Enemy enemy && this.isValidTarget(enemy) && enemy.isInWaterOrRain()) {
                candidates.add(enemy);
            }
        }
        // Picks uniformly at random among enemies that are valid and in water or rain; null when
        // none qualify.
        return candidates.isEmpty() ? null : candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
    }

    private boolean isValidTarget(LivingEntity target) {
        return target.isAlive() && !target.isClosed() && target.getLevel() == this.getLevel()
                && withinRange(this.getPosition(), target, HUNTING_RANGE);
    }

    private void synchronizeState() {
        if (this.isClosed()) {
            return;
        }
        this.setDirty();
        if (initialized) {
            this.queueClientUpdate();
        }
    }

    private static boolean withinRange(Vector3i origin, Entity entity, int range) {
        Vector3i position = entity.getPosition().toInt();
        double dx = (double) position.getX() - origin.getX();
        double dy = (double) position.getY() - origin.getY();
        double dz = (double) position.getZ() - origin.getZ();
        // Compares squared distance strictly against range squared: with range 8, offset (5,5,3)
        // gives 59 and is in range, while (6,5,3) gives 70 and is not.
        return dx * dx + dy * dy + dz * dz < (double) range * range;
    }
}
