/*
 * Dolphin that dries out on land: its moistness is reset to 2400 while in water or rain and
 * otherwise drops by the elapsed ticks, clamped at zero. Each tick at zero moistness deals 1
 * dry-out damage. Moistness is saved only when it differs from the maximum, its key is listed in
 * customKeys, and setMoistness marks the chunk dirty only on real changes.
 */
package org.dravavex.server.entity.passive;

import java.util.HashSet;
import java.util.Set;

import lombok.Getter;

import org.dravavex.api.entity.EntityType;
import org.dravavex.api.entity.damage.DamageSource;
import org.dravavex.api.entity.damage.DamageTypes;
import org.dravavex.api.entity.passive.Dolphin;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.item.ItemTypes;
import org.dravavex.api.level.Location;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;

public class EntityDolphin extends Animal implements Dolphin {

    /**
     * Counted in ticks.
     */
    private static final int MAX_NATURAL_MOISTNESS = 2400;

    private static final String MOISTNESS_KEY = "Moistness";

    @Getter
    private int moistness = MAX_NATURAL_MOISTNESS;

    public EntityDolphin(EntityType<Dolphin> type, Location location) {
        super(type, location);
    }

    @Override
    protected String getDefaultName() {
        return "Dolphin";
    }

    @Override
    public float getWidth() {
        return 0.9f;
    }

    @Override
    public float getHeight() {
        return 0.6f;
    }

    @Override
    protected void initEntity() {
        super.initEntity();
        this.setDefaultMaxHealth(10);
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        super.loadCustom(tag);
        // A stored negative value is clamped to 0 rather than rejected as setMoistness would do.
        this.moistness = Math.max(0, this.getInt(tag, MOISTNESS_KEY, MAX_NATURAL_MOISTNESS));
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        // The maximum is the default on load, so omitting it round-trips to the same value.
        if (this.moistness != MAX_NATURAL_MOISTNESS) {
            tag.putInt(MOISTNESS_KEY, this.moistness);
        }
    }

    @Override
    protected Set<String> customKeys() {
        // Copied into a mutable set to add the key, then frozen again with Set.copyOf.
        Set<String> keys = new HashSet<>(super.customKeys());
        keys.add(MOISTNESS_KEY);
        return Set.copyOf(keys);
    }

    public void setMoistness(int moistness) {
        if (moistness < 0) {
            throw new IllegalArgumentException("Moistness must be non-negative");
        }
        if (this.moistness != moistness) {
            this.moistness = moistness;
            markChunkDirty();
        }
    }

    @Override
    public boolean entityBaseTick(int elapsedTicks) {
        boolean needsNextTick = super.entityBaseTick(elapsedTicks);
        // Dead dolphins and zero or negative tick counts leave moistness untouched.
        if (!this.isAlive() || elapsedTicks <= 0) {
            return needsNextTick;
        }

        if (this.isInWaterOrRain()) {
            this.setMoistness(MAX_NATURAL_MOISTNESS);
        } else {
            // For example, moistness 30 with 50 elapsed ticks becomes 0, which then triggers the
            // damage below in the same tick.
            this.setMoistness(Math.max(0, this.moistness - elapsedTicks));
            if (this.moistness == 0) {
                this.damage(1f, DamageSource.of(DamageTypes.DRY_OUT));
            }
        }
        return needsNextTick;
    }

    @Override
    public ItemStack[] getDrops() {
        return new ItemStack[]{
                ItemStack.builder().itemType(ItemTypes.COD).build()
        };
    }
}
