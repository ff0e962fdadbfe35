/*
 * Gives a cube-shaped mob a whole-number size and derives its max health, hitbox and network scale
 * from that size. The size starts at the constructor's default and is read from the NBT tag in
 * loadCustom. It is written back only when it differs from that default. Every change goes through
 * applySize, which clamps the value and then rebuilds the derived values in a fixed order.
 * Subclasses can override the maximum size, the health formula, the unit dimension and the
 * onSizeChanged hook.
 */
package org.dravavex.server.entity;

import java.util.HashSet;
import java.util.Set;

import org.dravavex.api.entity.AbstractCubeMob;
import org.dravavex.api.entity.EntityType;
import org.dravavex.api.item.ItemStack;
import org.dravavex.api.level.Location;
import org.dravavex.api.player.Player;
import org.dravavex.math.vector.Vector3f;
import org.dravavex.nbt.NbtMap;
import org.dravavex.nbt.NbtMapBuilder;
import org.dravavex.server.entity.component.MobNameTagInteraction;

public abstract class EntityAbstractCubeMob extends CloudMob implements AbstractCubeMob {
    /**
     * NBT key that holds the size; customKeys reports it as a key this class handles itself.
     */
    private static final String SIZE_KEY = "Cloudburst" + ".CubeSize";

    private final int defaultSize;
    private int size;

    protected EntityAbstractCubeMob(EntityType<? extends AbstractCubeMob> type, Location location, int defaultSize) {
        super(type, location);
        this.defaultSize = defaultSize;
        this.size = defaultSize;
    }

    @Override
    protected void initEntity() {
        super.initEntity();
        this.applySize(this.size);
    }

    @Override
    protected void loadCustom(NbtMap tag) {
        // A tag without the key falls back to defaultSize, and out-of-range stored values are
        // clamped by applySize; the size is applied before the parent loads the rest.
        this.applySize(this.getInt(tag, SIZE_KEY, this.defaultSize));
        super.loadCustom(tag);
    }

    @Override
    protected void saveCustom(NbtMapBuilder tag) {
        super.saveCustom(tag);
        // A default-sized mob writes no key, and loading it again falls back to the same default.
        if (this.size != this.defaultSize) {
            tag.putInt(SIZE_KEY, this.size);
        }
    }

    @Override
    protected Set<String> customKeys() {
        // Builds a new set rather than adding to the parent's set.
        Set<String> keys = new HashSet<>(super.customKeys());
        keys.add(SIZE_KEY);
        return keys;
    }

    public final int getSize() {
        return this.size;
    }

    public final void setSize(int size) {
        // Health is refilled only if the mob was alive before and after the change, so a dead mob
        // is not revived; e.g. setSize(3) sets base max health to 9 and then fills health.
        boolean wasAlive = this.isAlive();
        this.applySize(size);
        if (wasAlive && this.isAlive()) {
            this.setHealth(this.getMaxHealth());
        }
        this.markChunkDirty();
    }

    @Override
    public float getWidth() {
        // Example: size 4 gives 4 × 0.51 = 2.04; height and length return the same value, so the
        // hitbox is a cube.
        return this.getSize() * this.getUnitDimension();
    }

    @Override
    public float getHeight() {
        return this.getWidth();
    }

    @Override
    public float getLength() {
        return this.getWidth();
    }

    @Override
    protected float getNetworkScale() {
        return super.getNetworkScale() * this.getSize();
    }

    protected int getMaximumSize() {
        return 0x7F;
    }

    protected int getBaseHealthForSize(int size) {
        return size * size;
    }

    protected float getUnitDimension() {
        return 0.51f;
    }

    protected void onSizeChanged() {
    }

    @Override
    protected boolean interactDefault(Player player, ItemStack item, Vector3f clickedPosition) {
        return super.interactDefault(player, item, clickedPosition) || MobNameTagInteraction.tryApply(this, player, item);
    }

    private void applySize(int size) {
        // Example: 0 or a negative size becomes 1, and 200 becomes 127 under the default maximum;
        // the size is stored first so that the later steps read the new value.
        this.size = Math.clamp(size, 1, this.getMaximumSize());
        this.setDefaultMaxHealth(this.getBaseHealthForSize(this.size));
        this.onSizeChanged();
        this.refreshNetworkScale();
        this.recalculateBoundingBox();
    }
}
